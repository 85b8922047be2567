/*
 * Carries account and third-party sign-in data as a JSON-mapped value object: Jackson binds each
 * private field through its @JsonProperty annotation. The rest of the code reads the fields
 * through getters and writes them through setters. Each setter returns this, so several can be
 * chained in one expression.
 */
package com.solmero.android.account.login;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginEntity implements Entity {
    /**
     * Annotating the private fields lets Jackson read and write them directly, so the JSON names
     * are the field names whether or not a matching getter or setter exists.
     */
    @JsonProperty
    private String aid;
    @JsonProperty
    private String serviceTicket;
    @JsonProperty
    private String cellphone;
    @JsonProperty
    private boolean systemActor;

    @JsonProperty
    private String accessToken;
    @JsonProperty
    private String openId;
    @JsonProperty
    private String expiresIn;
    @JsonProperty
    private String unionId;
    @JsonProperty
    private String loginType;
    @JsonProperty
    private String nickName;

    public String getAid() {
        return aid;
    }

    public String getServiceTicket() {
        return serviceTicket;
    }

    public String getCellphone() {
        return cellphone;
    }

    public boolean isSystemActor() {
        return systemActor;
    }

    public LoginEntity setAid(String aid) {
        this.aid = aid;
        return this;
    }

    public LoginEntity setServiceTicket(String serviceTicket) {
        this.serviceTicket = serviceTicket;
        return this;
    }

    public LoginEntity setCellphone(String cellphone) {
        this.cellphone = cellphone;
        return this;
    }

    public LoginEntity setSystemActor(boolean systemActor) {
        this.systemActor = systemActor;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public LoginEntity setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public LoginEntity setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getOpenId() {
        return openId;
    }

    public LoginEntity setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public LoginEntity setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
        return this;
    }

    public String getUnionId() {
        return unionId;
    }

    public LoginEntity setUnionId(String unionId) {
        this.unionId = unionId;
        return this;
    }

    public String getLoginType() {
        return loginType;
    }

    public LoginEntity setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }
}
