/*
 * Holds the values from a third-party sign-in as a mutable object: source, code, access token,
 * open id, expiry, nickname and request source. Each field can be set in three ways: directly
 * through its public field, through a bare-name chaining setter, or through a set-prefixed
 * chaining setter. The two kinds of setter do the same thing. ThirdPartyBindActivity passes an
 * instance between screens as an intent extra and places it in ThirdPartyLoginHolder.
 */
package com.solmero.android.account.login;

import com.solmero.android.network.Entity;

public class ThirdPartyInfo implements Entity {
    /**
     * These fields are public, so code can assign them directly without the setters; the setters
     * do nothing beyond the assignment, so either way gives the same state.
     */
    public String source;
    public String code;
    public String accessToken;
    public String openId;
    public String expiresIn;
    public String nickName;
    public String requestSource;

    /**
     * Bare-name fluent setters; each one writes the same field as its set-prefixed twin below and
     * returns this for chaining.
     */
    public ThirdPartyInfo source(String source) {
        this.source = source;
        return this;
    }

    public ThirdPartyInfo code(String code) {
        this.code = code;
        return this;
    }

    public ThirdPartyInfo accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public ThirdPartyInfo openId(String openId) {
        this.openId = openId;
        return this;
    }

    public ThirdPartyInfo expiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
        return this;
    }

    public ThirdPartyInfo nickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public ThirdPartyInfo requestSource(String requestSource) {
        this.requestSource = requestSource;
        return this;
    }

    /**
     * JavaBean-style setters that behave exactly like the bare-name ones above.
     */
    public ThirdPartyInfo setSource(String source) {
        this.source = source;
        return this;
    }

    public ThirdPartyInfo setCode(String code) {
        this.code = code;
        return this;
    }

    public ThirdPartyInfo setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public ThirdPartyInfo setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public ThirdPartyInfo setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
        return this;
    }

    public ThirdPartyInfo setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public ThirdPartyInfo setRequestSource(String requestSource) {
        this.requestSource = requestSource;
        return this;
    }

    public String getSource() {
        return source;
    }

    public String getCode() {
        return code;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRequestSource() {
        return requestSource;
    }

    @Override
    public String toString() {
        // Fields are joined by string concatenation, so any unset field prints as the word null,
        // for example "{ source: null, code:null, ...}".
        return "{ source: " + source + ", code:" + code + ", accessToken: " + accessToken + ", openId: " +
                openId + ", expiresIn: " + expiresIn + ", nickName: " + nickName + ", requestSource: " + requestSource + "}";
    }
}
