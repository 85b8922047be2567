package com.solmero.android.security;

import android.text.TextUtils;

/**
 * The risk-control token sent as the "security-token" header of login and registration: the
 * device fingerprint, followed by the behaviour token of the current screen when there is one.
 */
public class Security {
    private static String behaviorToken;

    public static void setBehaviorToken(String token) {
        behaviorToken = token;
    }

    /**
     * Null until DeviceFingerPrint.init has run, so the header is then left out.
     */
    public static String getSecurityToken() {
        String fingerPrint = DeviceFingerPrint.getFingerPrint();
        if (TextUtils.isEmpty(fingerPrint)) {
            return null;
        }
        return TextUtils.isEmpty(behaviorToken) ? fingerPrint : fingerPrint + "." + behaviorToken;
    }
}
