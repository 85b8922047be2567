package com.solmero.android.fastlogin.utils;

import android.text.TextUtils;

/**
 * Base URL of the fast-login server. Absolute URLs pass through; a path is appended to the base.
 */
public class AuthUrlBuilder {
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl) {
        AuthUrlBuilder.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String buildUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.charAt(0) == '/') {
            url = url.substring(1);
        }
        return baseUrl.endsWith("/") ? baseUrl + url : baseUrl + "/" + url;
    }
}
