// Stand-in for the Huawei PushAgent SDK manager (com.huawei.android.pushagent.api, not served by
// Maven Central). A push service is a server that commands the device; it is not rebuilt here:
// no token is requested (a token arrives only as a REGISTRATION broadcast) and the switches do
// nothing.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {

    public static void requestToken(Context context) {
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }
}
