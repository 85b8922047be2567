/*
 * SMS captcha reply holding whether a captcha is needed, a response string and a client token.
 * Values come from Jackson through the empty constructor or all at once through the three-argument
 * one. No setters exist.
 */
package com.solmero.android.account.register.net.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SmsCaptchaEntity implements Entity {

    @JsonProperty
    private boolean needCaptcha;
    @JsonProperty
    private String response;
    @JsonProperty
    private String clientToken;

    public SmsCaptchaEntity() {
    }

    public SmsCaptchaEntity(boolean needCaptcha, String response, String clientToken) {
        this.needCaptcha = needCaptcha;
        this.response = response;
        this.clientToken = clientToken;
    }

    public boolean isNeedCaptcha() {
        return needCaptcha;
    }

    public String getResponse() {
        return response;
    }

    public String getClientToken() {
        return clientToken;
    }
}
