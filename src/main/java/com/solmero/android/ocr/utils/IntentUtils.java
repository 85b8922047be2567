package com.solmero.android.ocr.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents the OCR screens start.
 */
public class IntentUtils {

    /**
     * Opens the dialer with the number filled in; the user places the call, so no call permission
     * is needed.
     */
    public static void callPhone(Activity activity, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }
}
