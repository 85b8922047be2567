package com.solmero.android.user;

import java.io.Serializable;

/**
 * The signed-in user. UserStatus keeps it in a file with Java serialization, so it stays
 * Serializable.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String aid;
    private String username;
    private String phone;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
