/*
 * ActiveAndroid model for the "Folder" table: a named folder slot belonging to a senior at a given
 * position. Static helpers look up, list, and delete folders by senior id, optionally narrowed to
 * one position. Each where clause is built by string concatenation.
 */
package com.valsalia.mdm.relative.models;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Folder")
public class Folder extends Model {
	@Column(name = "Senior")
	private Senior senior;
	@Column(name = "Position")
	private Integer position;
	@Column(name = "Name")
	private String name = "";

	public Folder() { }

	public Senior getSenior() {
		return senior;
	}

	public void setSenior(Senior senior) {
		this.senior = senior;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Position is compared against a quoted literal; returns null when no folder occupies that
	 * slot.
	 */
	public static Folder getForSeniorAndPosition(long seniorId, int position) {
		return new Select()
			.from(Folder.class)
			.where("Senior = " + seniorId + " AND Position = '" + position + "'")
			.executeSingle();
	}

	/**
	 * Results are ordered by ascending position.
	 */
	public static List<Folder> getAllForSenior(long seniorId) {
		return new Select()
			.from(Folder.class)
			.where("Senior = " + seniorId)
			.orderBy("Position ASC")
			.execute();
	}

	/**
	 * Loads the senior's folders and deletes each row individually through the model.
	 */
	public static void deleteAllForSenior(long seniorId, Context context) {
		List<Folder> folders = new Select()
			.from(Folder.class)
			.where("Senior = " + seniorId)
			.execute();

		for (Folder folder : folders) {
			folder.delete();
		}
	}

	/**
	 * Removes every folder row for all seniors.
	 */
	public static void deleteAll() {
		new Delete().from(Folder.class).execute();
	}

	/**
	 * Uses the senior's database id, so the senior must already be saved.
	 */
	public static void deleteFolderBySeniorAndPosition(Senior senior, int position) {
		new Delete()
			.from(Folder.class)
			.where("Senior = " + senior.getId() + " AND Position = '" + position + "'")
			.execute();
	}
}
