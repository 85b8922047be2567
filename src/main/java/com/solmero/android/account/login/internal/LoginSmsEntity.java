/*
 * Jackson-mapped SMS login response with one result string; getResult returns null when the field
 * is absent.
 */
package com.solmero.android.account.login.internal;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 通过短信验证登录返回.
 */
public class LoginSmsEntity implements Entity {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String result;

    public String getResult() {
        return result;
    }
}
