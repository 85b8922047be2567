/*
 * Decoded reply naming the captcha type to show. captchaMode holds the mode string, and geetest
 * carries the GeeTest data, typed by T so callers can bind a subclass of GeeTestEntity.
 */
package com.solmero.android.account.register.net.entity;

import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Captcha mode entity
 *
 */
public class CaptchaModeEntity<T extends GeeTestEntity> implements Entity {

    public final static String MODE_NORMAL = "normal";
    public final static String MODE_GEETEST = "GEETEST";

    @JsonProperty
    private String captchaMode;
    @JsonProperty
    private T geetest;

    public String getCaptchaMode() {
        return captchaMode;
    }

    public T getGeeTest() {
        return geetest;
    }

    /**
     * The match ignores case, so "geetest" and "GEETEST" both count. Calling on the constant
     * returns false for a null captchaMode rather than throwing.
     */
    public boolean isGeetest() {
        return MODE_GEETEST.equalsIgnoreCase(captchaMode);
    }

    @Override
    public String toString() {
        return "{ captchMode: " + captchaMode + ", geeTest: " + geetest + "}";
    }
}
