// Stand-in for the Xiaomi MiPush SDK client (com.xiaomi.mipush.sdk, not served by Maven Central).
// A push service is a server that commands the device; it is not rebuilt here: registration,
// pausing and resuming do nothing, so no registration id exists.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static String getRegId(Context context) {
        return null;
    }

    public static void resumePush(Context context, String category) {
    }

    public static void pausePush(Context context, String category) {
    }
}
