package com.welronix.bpo.util;

import android.content.res.Resources;

import java.util.Locale;

public class Utils {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Seconds as "mm:ss"; a negative count shows as "00:00". */
    public static String formatDuration(int seconds) {
        int s = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Index of value in options, or -1 when it is not there. */
    public static int indexOfString(String value, String[] options) {
        if (value != null && options != null) {
            for (int i = 0; i < options.length; i++) {
                if (value.equals(options[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
