/*
 * Stores a senior's phone numbers in the PhoneNumber table, one row per position, and reads them
 * back in position order. getPhoneNumberBySeniorAndPosition returns the existing row for a slot or
 * a new unsaved one that the caller fills and saves. equals identifies a number by its position
 * when one is set and falls back to the database id otherwise.
 */
package com.valsalia.mdm.relative.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "PhoneNumber")
public class PhoneNumber extends Model {

    @Column(name = "Senior")
    private Senior senior;

    @Column(name = "Value")
    private String value;

    /**
     * Integer rather than int, so a number can exist without a slot; equals checks for that case.
     */
    @Column(name = "Position")
    private Integer position;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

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

    /**
     * Null or zero-length counts as empty, while a value of only spaces does not.
     */
    public boolean isEmpty() {
        return getValue() == null || getValue().length() <= 0;
    }

    @Override
    public boolean equals(Object other) {

        // For any object that is not a PhoneNumber, this defers to the Model equality check.
        if (!(other instanceof PhoneNumber)) return super.equals(other);
        // Without a position, equality falls back to database ids, so two unsaved numbers (both
        // ids null) compare equal.
        if (position == null) {
            Long id = this.getId();
            Long otherId = ((PhoneNumber)other).getId();
            return id == null ? otherId == null : id.equals(otherId);
        }

        // With a position set, only the positions are compared, so numbers of different seniors in
        // the same slot are equal, and a number whose other position is null is unequal.
        return position.equals(((PhoneNumber)other).position);
    }

    /**
     * Query
     */
    public static List<PhoneNumber> getAllForSenior(long seniorId, int limit) {
        // Returns at most limit numbers, lowest position first.
        return new Select().from(PhoneNumber.class).where("Senior = " + seniorId).orderBy("Position ASC").limit(limit).execute();
    }

    public static List<PhoneNumber> getAllForSenior(long seniorId) {
        return new Select().from(PhoneNumber.class).where("Senior = " + seniorId).orderBy("Position ASC").execute();
    }

    /**
     * Delete
     */
    public static void deleteAllForSenior(long seniorId) {
        new Delete().from(PhoneNumber.class).where("Senior = " + seniorId).execute();
    }

    public static void deleteAll() {
        new Delete().from(PhoneNumber.class).execute();
    }

    /**
     * Finds the number in the given slot for the senior. If none is found, it returns a new
     * unsaved PhoneNumber with senior and position set and a null value, so isEmpty is true until
     * a value is assigned.
     */
    public static PhoneNumber getPhoneNumberBySeniorAndPosition(Senior senior, int position) {
        PhoneNumber phoneNumber = new Select().from(PhoneNumber.class)
                .where("Senior = " + senior.getId() + " AND Position = '" + position + "'").executeSingle();
        if (phoneNumber == null) {
            phoneNumber = new PhoneNumber();
            phoneNumber.setSenior(senior);
            phoneNumber.setPosition(position);
        }
        return phoneNumber;
    }
}
