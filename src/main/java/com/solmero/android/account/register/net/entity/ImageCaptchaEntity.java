/*
 * Wraps the single result string of an image captcha reply. setResult returns this, so it can be
 * chained right after construction.
 */
package com.solmero.android.account.register.net.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ImageCaptchaEntity implements Entity {

    @JsonProperty
    private String result;

    public String getResult() {
        return result;
    }

    public ImageCaptchaEntity setResult(String result) {
        this.result = result;
        return this;
    }
}
