/*
 * ActiveAndroid model for the "Apps" table: a named app slot belonging to a senior and identified
 * by its position. The static helpers query or delete rows by senior id, and optionally by
 * position, building each where clause by string concatenation. Lists come back in ascending
 * position order.
 */
package com.valsalia.mdm.relative.models;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Apps")
public class App extends Model {
	@Column(name = "Senior")
	private Senior senior;
	@Column(name = "Position")
	private Integer position;
	@Column(name = "Name")
	private String name = "";

	public App() { }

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
	 * Position is compared against a quoted literal. executeSingle returns one matching row, or
	 * null when the slot is empty.
	 */
	public static App getForSeniorAndPosition(long seniorId, int position) {
		return new Select()
			.from(App.class)
			.where("Senior = " + seniorId + " AND Position = '" + position + "'")
			.executeSingle();
	}

	public static List<App> getAllForSenior(long seniorId) {
		return new Select()
			.from(App.class)
			.where("Senior = " + seniorId)
			.orderBy("Position ASC")
			.execute();
	}

	/**
	 * Loads the senior's rows and deletes each through the model instead of issuing one bulk
	 * Delete.
	 */
	public static void deleteAllForSenior(long seniorId, Context context) {
		List<App> apps = new Select()
			.from(App.class)
			.where("Senior = " + seniorId)
			.execute();

		for (App app : apps) {
			app.delete();
		}
	}

	/**
	 * Removes every app row for all seniors.
	 */
	public static void deleteAll() {
		new Delete().from(App.class).execute();
	}

	/**
	 * Uses the senior's database id, so the senior must already be saved.
	 */
	public static void deleteAppBySeniorAndPosition(Senior senior, int position) {
		new Delete()
			.from(App.class)
			.where("Senior = " + senior.getId() + " AND Position = '" + position + "'")
			.execute();
	}
}
