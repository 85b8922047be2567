package com.solmero.android.ocr.facedetect.megvil.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Helpers for the Megvii liveness screens.
 */
public class ConUtil {
    private static final String PREFS = "drocr_megvil";
    private static final String KEY_UUID = "uuid";

    /**
     * The id this install identifies itself with to the licence server: made once, then kept.
     */
    public static String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
