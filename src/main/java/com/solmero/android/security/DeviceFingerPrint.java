package com.solmero.android.security;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.solmero.android.encrypt.HexUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A stable fingerprint of this device: a SHA-256 digest of the Android id, the maker, model and
 * screen size. It is computed once per process.
 */
public class DeviceFingerPrint {
    private static String fingerPrint;

    public static synchronized void init(Context context) {
        if (fingerPrint != null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String source = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|"
                + metrics.widthPixels + "x" + metrics.heightPixels + "|" + metrics.densityDpi;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            fingerPrint = HexUtils.toHex(digest.digest(source.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            fingerPrint = null;
        }
    }

    /**
     * The fingerprint, or null before init.
     */
    public static String getFingerPrint() {
        return fingerPrint;
    }
}
