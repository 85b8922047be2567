/*
 * Chooses which backend base URL the app uses, caching the chosen environment in a static field
 * backed by the "base_url_type" shared preference so that the choice survives restarts.
 * Constants.HOST derives its other hosts from getBaseUrl.
 */
package com.welronix.bpo.common;

import android.preference.PreferenceManager;

import com.welronix.bpo.DRApplication;

public class URLChooser {
    private static BaseURLType currentUrlType;

    public enum BaseURLType {
        Product("https://api.lender.example/"),
        Demo("https://api-demo.lender.example/"),
        STAGE("https://api-stage.lender.example/"),
        Dev("https://api-dev.lender.example/");
        private String baseUrl;

        BaseURLType(String url) {
            baseUrl = url;
        }

        public String getBaseUrl() {
            return baseUrl;
        }
    }


    public static String getBaseUrl() {
        return getUrlType().getBaseUrl();
    }

    public static BaseURLType getUrlType() {
        // The type saved by setUrlType, or Product when nothing has been chosen.
        if (currentUrlType == null) {
            // A saved name that matches no constant makes valueOf throw IllegalArgumentException.
            currentUrlType = BaseURLType.valueOf(PreferenceManager.getDefaultSharedPreferences(DRApplication.getInstance().getApplicationContext())
                    .getString("base_url_type", BaseURLType.Product.name()));
        }
        return currentUrlType;
    }

    public static void setUrlType(BaseURLType newUrlType) {
        currentUrlType = newUrlType;
        // The cache is updated first, and commit writes synchronously, so the choice is stored
        // before this method returns.
        PreferenceManager.getDefaultSharedPreferences(DRApplication.getInstance().getApplicationContext()).
                edit().putString("base_url_type", newUrlType.name()).commit();
    }
}
