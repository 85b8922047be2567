/*
 * Wraps the authentication JWT returned by the SMS login call, which Jackson or calling code can
 * fill.
 */
package com.solmero.android.fastlogin.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class JwtLoginEntity implements Entity {

    @JsonProperty
    private String authenticationJwt;

    public String getAuthenticationJwt() {
        return authenticationJwt;
    }

    /**
     * Returns this so that setter calls can be chained.
     */
    public JwtLoginEntity setAuthenticationJwt(String authenticationJwt) {
        this.authenticationJwt = authenticationJwt;
        return this;
    }
}
