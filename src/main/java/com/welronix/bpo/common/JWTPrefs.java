/*
 * Saves, reads and removes one token string under the key "token" in the application's default
 * shared preferences; getToken returns null when no token is saved.
 */
package com.welronix.bpo.common;

import android.preference.PreferenceManager;

import com.welronix.bpo.DRApplication;

public class JWTPrefs {

    public static void saveToken(String token) {
        PreferenceManager.getDefaultSharedPreferences(DRApplication.getInstance()).edit().putString("token", token).apply();
    }

    public static String getToken() {
        return PreferenceManager.getDefaultSharedPreferences(DRApplication.getInstance()).getString("token", null);
    }

    public static void clearToken() {
        PreferenceManager.getDefaultSharedPreferences(DRApplication.getInstance()).edit().remove("token").apply();
    }
}
