/*
 * Persists the seniors this app follows, one row per unique username, together with their device
 * and permission state, through ActiveAndroid. Fields marked @Expose are the ones Gson reads and
 * writes when it is set to honour that annotation, so OsVersion and JsonSettings are kept only
 * locally. The static queries group seniors by the Active and Disabled flags, and getNext and
 * getPrevious step through rows in id order.
 */
package com.valsalia.mdm.relative.models;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;

import java.util.List;

@Table(name = "Seniors")
public class Senior extends Model {

    /**
     * Unique with REPLACE, so inserting a senior whose username already exists removes the
     * conflicting row and stores the new one in its place.
     */
    @Expose
    @Column(name = "Username", onUniqueConflict =  Column.ConflictAction.REPLACE, unique = true)
    private String username;

    @Expose
    @Column(name = "Firstname")
    private String firstname;

    @Expose
    @Column(name = "Lastname")
    private String lastname;

    @Expose
    @Column(name = "Status")
    private int status = 0;

    @Column(name = "OsVersion")
    private String deviceOsVersion;

    @Expose
    @Column(name = "AssistanceButtonStatus")
    private int assistanceButtonStatus;

    @Expose
    @Column(name = "ReadAuthorized")
    private boolean readAuthorized;

    @Expose
    @Column(name = "WriteAuthorized")
    private boolean writeAuthorized;

    /**
     * A newly created senior is inactive and not disabled, so it appears in getAllInactive until
     * it is activated.
     */
    @Expose
    @Column(name = "Active")
    private boolean active = false;

    @Expose
    @Column(name = "IsBrightnessAuto")
    private boolean isBrightnessAuto;

    /**
     * Boxed Integer, so null can mean no brightness is known, unlike the int fields that default
     * to 0.
     */
    @Expose
    @Column(name = "Brightness")
    private Integer brightness;

    @Expose
    @Column(name = "Volume")
    private Integer volume;

    @Expose
    @Column(name = "Disabled")
    private boolean disabled = false;

    @Expose
    @Column(name = "PhoneModel")
    private String phoneModel;

    /**
     * Settings kept as a raw JSON string and not exposed to Gson, so they are stored and read back
     * as text.
     */
    @Column(name = "JsonSettings")
    private String jsonSettings;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public int getStatus() {
        return status;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isReadAuthorized() {
        return readAuthorized;
    }

    public void setReadAuthorized(boolean readAuthorized) {
        this.readAuthorized = readAuthorized;
    }

    /**
     * Returns the same field as isReadAuthorized; the same pairing holds for write and active.
     */
    public boolean getReadAuthorized() {
        return readAuthorized;
    }

    public boolean isWriteAuthorized() {
        return writeAuthorized;
    }

    public void setWriteAuthorized(boolean writeAuthorized) {
        this.writeAuthorized = writeAuthorized;
    }

    public boolean getWriteAuthorized() {
        return writeAuthorized;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return active;
    }

    public Integer getBrightness() {
        return brightness;
    }

    public void setBrightness(Integer brightness) {
        this.brightness = brightness;
    }

    public boolean isBrightnessAuto() {
        return isBrightnessAuto;
    }

    public void setIsBrightnessAuto(boolean isBrightnessAuto) {
        this.isBrightnessAuto = isBrightnessAuto;
    }

    public Integer getVolume() {
        return volume;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    public int getAssistanceButtonStatus() {
        return assistanceButtonStatus;
    }

    public void setAssistanceButtonStatus(int assistanceButtonStatus) {
        this.assistanceButtonStatus = assistanceButtonStatus;
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getJsonSettings() {
        return jsonSettings;
    }

    public void setJsonSettings(String jsonSettings) {
        this.jsonSettings = jsonSettings;
    }

    public String getName() {
        // Falls back to username when firstname is null or "". Otherwise it joins both names, for
        // example "Ann" and "Lee" give "Ann Lee", and a null lastname gives "Ann null".
        return TextUtils.isEmpty(firstname) ? username : firstname + " " + lastname;
    }

    /**
     * Query
     */
    public static List<Senior> getAll() {
        // Returns every senior, whatever its flags, sorted by first name.
        return new Select().from(Senior.class).orderBy("Firstname ASC").execute();
    }

    public static List<Senior> getAllInactive() {
        // Booleans are stored as 0 and 1, so this matches seniors that are neither active nor
        // disabled, sorted by username.
        return new Select().from(Senior.class).where("Active = 0 AND Disabled = 0").orderBy("Username ASC").execute();
    }

    public static List<Senior> getAllActive() {
        // Active seniors that are not disabled, in insertion (id) order.
        return new Select().from(Senior.class).where("Active = 1 AND Disabled = 0").orderBy("Id ASC").execute();
    }

    public static List<Senior> getAllDisabled() {
        // Returns disabled seniors whether or not they are active.
        return new Select().from(Senior.class).where("Disabled = 1").orderBy("Id ASC").execute();
    }

    public static Senior getSeniorById(long id) {
        // Returns null when no row has this id.
        return new Select().from(Senior.class).where("Id = " + id).executeSingle();
    }

    public static Senior getSeniorByUsername(String username) {
        // Binds the username as a parameter and returns null when no row matches.
        return new Select().from(Senior.class).where("Username = ?", username).executeSingle();
    }

    public static Senior getNext(long id) {
        // Next senior by id, whatever its flags, or null after the last row.
        return new Select().from(Senior.class).where("Id > " + id).orderBy("Id ASC").executeSingle();
    }

    public static Senior getPrevious(long id) {
        // Previous senior by id, or null before the first row.
        return new Select().from(Senior.class).where("Id < " + id).orderBy("Id DESC").executeSingle();
    }

    /**
     * Delete
     */
    public static void deleteAll() {
        // Clears only the Seniors table; Metric and PhoneNumber each provide their own deleteAll.
        new Delete().from(Senior.class).execute();
    }
}
