/*
 * Jackson-mapped GeeTest response for login whose isSuccess override returns the deserialized
 * success field.
 */
package com.solmero.android.account.login.internal;

import com.solmero.android.account.entity.GeeTestEntity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginGeeTestEntity extends GeeTestEntity {
    private static final long serialVersionUID = 1L;
    @JsonProperty
    private boolean success;

    @Override public boolean isSuccess() {
        return success;
    }
}
