/*
 * Starts a phone-call activity or a send-to activity for a given URI string.
 */
package com.solmero.android.web;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

public class WebViewUtils {

    /***
     * 呼叫。
     */
    public static void dial(Context context, String path) {
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);

        // The call starts only if CALL_PHONE is already granted; otherwise dial returns silently
        // without requesting it.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            context.startActivity(intent);
        }
    }

    /***
     * 发送到。
     */
    public static void sendMessage(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        // Unlike dial, no permission is checked before starting the activity.
        context.startActivity(it);
    }
}
