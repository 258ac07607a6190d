package com.valsalia.mdm.relative.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * The signed-in relative. At most one row is kept: AccountHelper.clearData empties the table
 * before a new user is saved.
 */
@Table(name = "Users")
public class User extends Model {

    @Column(name = "Username")
    private String username;

    @Column(name = "Firstname")
    private String firstname;

    @Column(name = "Lastname")
    private String lastname;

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

    /**
     * The stored user, or a new unsaved one (null username) when none is stored.
     */
    public static User getInstance() {
        User user = new Select().from(User.class).executeSingle();
        return user != null ? user : new User();
    }
}
