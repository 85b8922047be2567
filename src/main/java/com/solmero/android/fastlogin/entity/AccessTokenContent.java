/*
 * Holds a token response as Jackson fills it: status, access token, expiry value, user id, user
 * name and open uid are bound through @JsonProperty on private fields. Callers read them back only
 * through getters, since the class has no setters and no constructor.
 */
package com.solmero.android.fastlogin.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AccessTokenContent implements Entity {

    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String status;

    @JsonProperty
    private long expiredTime;

    @JsonProperty
    private String accessToken;

    @JsonProperty
    private long userId;

    @JsonProperty
    private String userName;

    @JsonProperty
    private String openUid;

    public String getStatus() {
        return status;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getOpenUid() {
        return openUid;
    }
}
