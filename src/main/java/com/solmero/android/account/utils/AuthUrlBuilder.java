/*
 * Turns relative paths into absolute URLs against one base URL kept in a static field. setBaseUrl
 * has to run before resolveUrl for the base to be included.
 */
package com.solmero.android.account.utils;

import android.text.TextUtils;

public class AuthUrlBuilder {
    // Base URL.
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl) {
        AuthUrlBuilder.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Null or empty input gives "", and http/https URLs pass through unchanged. Otherwise one
     * leading slash is dropped and the rest is appended to the base as is, so the base supplies
     * any separating slash. For example, base B ending in '/' with "/a/b" gives B + "a/b".
     */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else if (url.startsWith("http://")
                || url.startsWith("https://")) {
            return url;
        } else {
            if (url.charAt(0) == '/') {
                url = url.substring(1);
            }
            return getBaseUrl() + url;
        }
    }
}
