// Stand-in for the Umeng Push SDK (com.umeng.sdk:push:4.2.0 is served, but cannot run here: its
// classes are Java 7 class files without stack map frames, which Java 17 refuses to verify unless
// Robolectric instruments them, and its registration and enable paths need Alibaba utdid / UT
// analytics classes (com.ut.device, com.ut.mini) that no registry serves, so they end in
// NoClassDefFoundError). A push service is a server that commands the device; it is not rebuilt:
// the SDK's default click handling opens the app.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler implements UHandler {

    @Override
    public void handleMessage(Context context, UMessage message) {
        if (message.clickOrDismiss) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        } else {
            dismissNotification(context, message);
        }
    }

    public void dismissNotification(Context context, UMessage message) {
    }
}
