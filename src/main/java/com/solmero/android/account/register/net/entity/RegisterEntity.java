/*
 * Registration result from JSON: the user id and a signature string, both read-only once set.
 */
package com.solmero.android.account.register.net.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RegisterEntity implements Entity {

    @JsonProperty
    private long userId;
    @JsonProperty
    private String solmeroSignature;

    /**
     * Empty constructor for Jackson, which then fills the fields. The two-argument constructor
     * sets the same data directly in code.
     */
    public RegisterEntity() {
    }

    public RegisterEntity(long userId, String solmeroSignature) {
        this.userId = userId;
        this.solmeroSignature = solmeroSignature;
    }

    public long getUserId() {
        return userId;
    }

    public String getSolmeroSignature() {
        return solmeroSignature;
    }
}
