package com.solmero.android.common.utils;

import android.util.Base64;

public class Base64Utils {
    /**
     * Base64 on one line with the URL-safe alphabet, so the text can serve as a file name.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
