/*
 * Contract for a push provider: set up from a DRPushConfig, hook app start, report the device
 * registration id, and switch push on or off.
 */
package com.solmero.android.push;

import android.content.Context;

/**
 * 推送服务需要实现的接口
 */
public interface IPush {
    void onAppStart(Context context);

    /**
     * 初始化推送服务
     */
    void init(DRPushConfig config);
    /**
     * 返回推送唯一ID
     */
    String getRegistrationId(Context context);

    /**
     * 打开推送功能
     */
    void enable(Context context);

    /**
     * 关闭推送功能
     */
    void disable(Context context);
}
