package com.solmero.android.fastlogin.utils;

/**
 * Fast-login URLs: resolved against the account library's base URL, as that library resolves its own.
 */
public class AuthUrlBuilder {
    public static String buildUrl(String url) {
        return com.solmero.android.account.utils.AuthUrlBuilder.resolveUrl(url);
    }
}
