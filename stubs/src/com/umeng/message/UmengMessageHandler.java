// Stand-in for the Umeng Push SDK (com.umeng.sdk:push:4.2.0 is served, but cannot run here: its
// classes are Java 7 class files without stack map frames, which Java 17 refuses to verify unless
// Robolectric instruments them, and its registration and enable paths need Alibaba utdid / UT
// analytics classes (com.ut.device, com.ut.mini) that no registry serves, so they end in
// NoClassDefFoundError). A push service is a server that commands the device; it is not rebuilt:
// the SDK's message handler: it sorts a message by display_type; showing a notification
// message is the SDK's drawing and is not rebuilt.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler implements UHandler {

    @Override
    public void handleMessage(Context context, UMessage message) {
        if ("custom".equals(message.display_type)) {
            dealWithCustomMessage(context, message);
        } else {
            dealWithNotificationMessage(context, message);
        }
    }

    public void dealWithNotificationMessage(Context context, UMessage message) {
    }

    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    /** The app's own icon. */
    public int getSmallIconId(Context context, UMessage message) {
        return context.getApplicationInfo().icon;
    }
}
