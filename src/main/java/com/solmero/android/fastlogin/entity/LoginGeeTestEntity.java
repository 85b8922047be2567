/*
 * Variant of GeeTestEntity whose success flag arrives as a boolean instead of an integer.
 */
package com.solmero.android.fastlogin.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Entity needed by {@link com.solmero.android.fastlogin.net.LoginRequest#geetestRequest(String)}.
 */
public class LoginGeeTestEntity extends GeeTestEntity {

    private static final long serialVersionUID = 1L;

    @JsonProperty
    private boolean success;

    /**
     * Reads the boolean field, so the parent's equals-1 check is bypassed.
     */
    @Override
    public boolean isSuccess() {
        return success;
    }
}
