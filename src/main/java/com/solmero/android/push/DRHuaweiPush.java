/*
 * Implements IPush on top of the Huawei push agent. init only requests a token; it arrives later
 * through DRHuaweiPushReceiver.onToken, which stores it with setToken, and getRegistrationId
 * returns whatever is stored. onAppStart, enable and disable each switch notification messages and
 * pass-through messages together. The token is static, so it is shared by every instance.
 */
package com.solmero.android.push;

import android.content.Context;

import com.huawei.android.pushagent.api.PushManager;

/**
 * desc: 华为推送
 */
class DRHuaweiPush  implements IPush {

    /**
     * Set only by DRHuaweiPushReceiver.onToken. Until then it stays empty, and getRegistrationId
     * returns the empty string.
     */
    private static String token = "";

    public static void setToken(String token) {
        DRHuaweiPush.token = token;
    }

    @Override
    public void init(DRPushConfig config) {
        // Asynchronous: no token is returned here; it arrives in the receiver's onToken callback.
        PushManager.requestToken(config.getApplication());
    }

    @Override
    public void onAppStart(Context appContext) {
        // 打开通知开关
        PushManager.enableReceiveNotifyMsg(appContext, true);
        // 打开透传开关
        PushManager.enableReceiveNormalMsg(appContext, true);
    }

    @Override
    public String getRegistrationId(Context appContext) {
        return token;
    }

    @Override
    public void enable(Context appContext) {
        PushManager.enableReceiveNotifyMsg(appContext, true);
        PushManager.enableReceiveNormalMsg(appContext, true);
    }

    @Override
    public void disable(Context appContext) {
        // Turns off both notification and pass-through reception, the reverse of enable.
        PushManager.enableReceiveNotifyMsg(appContext, false);
        PushManager.enableReceiveNormalMsg(appContext, false);
    }
}
