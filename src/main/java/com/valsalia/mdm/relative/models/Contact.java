/*
 * ActiveAndroid model for a senior's contact in the "Contacts" table. It holds name parts, phone,
 * postal address, icon bytes, a position and an optional vCard file name. Static helpers list a
 * senior's contacts by position and delete them one by one, in bulk, or by senior and position.
 * Deleting by senior also removes each contact's vCard file from app storage. Equality between two
 * contacts depends only on their positions.
 */
package com.valsalia.mdm.relative.models;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.File;
import java.util.List;

@Table(name = "Contacts")
public class Contact extends Model {
	@Column(name = "Senior")
	private Senior senior;
	@Column(name = "Icon")
	private byte[] icon;
	@Column(name = "Phone")
	private String phone;
	@Column(name = "PostAddress")
	private String postAddress = "";
	@Column(name = "Position")
	private Integer position;
	/**
	 * Null means no stored vCard. When set, the value may be a full path under the app's files
	 * directory, which deleteAllForSenior strips.
	 */
	@Column(name = "VcardFileName")
	private String vcardFileName = null;
	@Column(name="Firstname")
	private String firstname = "";
	@Column(name="Lastname")
	private String lastname = "";

	public String getVcardFileName() {
		return vcardFileName;
	}

	public void setVcardFileName(String vcardFileName) {
		this.vcardFileName = vcardFileName;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public Senior getSenior() {
		return senior;
	}

	public void setSenior(Senior senior) {
		this.senior = senior;
	}

	public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getPostAddress() {
		return postAddress;
	}

	public void setPostAddress(String postAddress) {
		this.postAddress = postAddress;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	/**
	 * Adds a single space only when both parts are non-empty. Examples: "Ann" and "" give "Ann";
	 * "" and "Lee" give "Lee"; both null give "". TextUtils.isEmpty already treats null as empty.
	 */
	public String getDisplayName(){
		String nameDisplay = "";
		if(!TextUtils.isEmpty(getFirstname()) && getFirstname() != null){
			nameDisplay = getFirstname();
		}
		if(!TextUtils.isEmpty(getLastname()) && getLastname() != null){
			if(!TextUtils.isEmpty(nameDisplay)){
				nameDisplay += " ";
			}
			nameDisplay += getLastname();
		}
		
		return nameDisplay;
	}

	/**
	 * Two contacts at the same position are equal whatever their senior or names, and two with
	 * null positions are also equal. Objects of other types fall back to Model's equality.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Contact) {
			Contact c = Contact.class.cast(o);
			return this.position == null ? c.position == null : this.position.equals(c.position);
		} else {
			return super.equals(o);
		}
	}

	public static List<Contact> getAllForSenior(long seniorId) {
		return new Select()
			.from(Contact.class)
			.where("Senior = " + seniorId)
			.orderBy("Position ASC")
			.execute();
	}

	/**
	 * Context.deleteFile takes a bare file name, so the files-directory prefix is stripped first;
	 * for example "<filesDir>/c.vcf" becomes "c.vcf". The file is removed before its row.
	 */
	public static void deleteAllForSenior(long seniorId, Context context) {
		List<Contact> contacts = new Select()
			.from(Contact.class)
			.where("Senior = " + seniorId)
			.execute();

		for (Contact contact : contacts) {
			if (contact.getVcardFileName() != null) {
				context.deleteFile(contact.getVcardFileName().replace(context.getFilesDir() + File.separator, ""));
			}
			contact.delete();
		}
	}

	/**
	 * Bulk-deletes every contact row for all seniors without touching any vCard file.
	 */
	public static void deleteAll() {
		new Delete().from(Contact.class).execute();
	}

	/**
	 * Position is compared as a number here, and matching vCard files are left in place.
	 */
	public static void deleteContactBySeniorAndPosition(Senior senior, int position) {
		new Delete().from(Contact.class).where("Senior = " + senior.getId() + " AND Position = " + position).execute();
	}
}
