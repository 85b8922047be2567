package com.solmero.android.common.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ColorUtils {
    /**
     * A colour resource as "#RRGGBB" (without alpha) or "#AARRGGBB", for HTML texts.
     */
    public static String getColorHex(Context context, int colorRes, boolean withoutAlpha) {
        int color = ContextCompat.getColor(context, colorRes);
        return withoutAlpha ? String.format("#%06X", color & 0xFFFFFF) : String.format("#%08X", color);
    }
}
