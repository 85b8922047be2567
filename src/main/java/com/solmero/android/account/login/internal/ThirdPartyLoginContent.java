/*
 * Jackson-mapped response holding a result string; ERROR_RESULT is the value callers can compare
 * with getResult.
 */
package com.solmero.android.account.login.internal;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ThirdPartyLoginContent implements Entity {
    public static final String ERROR_RESULT = "lender_not_a_member";
    private static final long serialVersionUID = 1L;
    @JsonProperty
    private String result;

    public String getResult() {
        return result;
    }
}
