/*
 * Single entry point for push messaging, reached through getInstance. init checks that the Xiaomi
 * keys, the Umeng keys and pushApp are all present. It then picks a vendor IPush by ROM: MIUI
 * gives Xiaomi, EMUI gives Huawei, anything else Umeng. Next it builds a StatisticsHelper for that
 * channel, stores it in the config and initializes the chosen vendor. The other IPush methods
 * forward to that vendor. Receivers get the config and statistics helper through
 * getInstance().getConfig(), so init has to run before they report anything.
 */
package com.solmero.android.push;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.push.utils.RomUtils;
import com.solmero.android.push.utils.StatisticsHelper;

/**
 * 消息推送功能
 */
public class DRPush implements IPush {
    /**
     * Chosen once in init according to the ROM. Until then the IPush calls do nothing and
     * getRegistrationId returns null.
     */
    private IPush delegate;
    /**
     * Channel names handed to StatisticsHelper and returned by getChannel, one per possible
     * delegate.
     */
    private final String umengChannel = "UMENG";
    private final String xiaomiChannel = "XIAOMI";
    private final String huaweiChannel = "HUAWEI";
    /**
     * Null until init picks a delegate.
     */
    private String channel;

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static DRPush instance = new DRPush();
    /**
     * Null until init; receivers that read it before then either skip forwarding or depend on it
     * being set.
     */
    private DRPushConfig config;

    private DRPush() {

    }

    public static DRPush getInstance() {
        return instance;
    }

    @Override
    public void onAppStart(Context appContext) {
        if (delegate != null) {
            delegate.onAppStart(appContext);
        }
    }

    @Override
    public String getRegistrationId(Context appContext) {
        if (delegate != null) {
            return delegate.getRegistrationId(appContext);
        }
        return null;
    }

    @Override
    public void enable(Context appContext) {
        if (delegate != null) {
            delegate.enable(appContext);
        }
    }

    @Override
    public void disable(Context appContext) {
        if (delegate != null) {
            delegate.disable(appContext);
        }
    }

    public DRPushConfig getConfig() {
        return config;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public void init(DRPushConfig config) {
        // Both Xiaomi and Umeng keys are required whatever ROM the device runs, and every check
        // throws before any field changes.
        if (TextUtils.isEmpty(config.getXiaomiAppKey()) || TextUtils.isEmpty(config.getXiaomiAppId())) {
            throw new IllegalArgumentException("can not find xiaomi push appKey or appId");
        }
        if (TextUtils.isEmpty(config.getUmengAppKey()) || TextUtils.isEmpty(config.getUmengAppSecret())) {
            throw new IllegalArgumentException("can not find umeng push appKey or appSecret");
        }
        if (TextUtils.isEmpty(config.getPushApp())) {
            throw new IllegalArgumentException("pushApp can not be empty");
        }

        // MIUI is tested first, so Xiaomi wins if both checks were true.
        boolean isMiui = RomUtils.isMiui();
        boolean isEmui = RomUtils.isEmui();
        this.config = config;
        if (isMiui) {
            delegate = new DRMiPush();
            channel = xiaomiChannel;
        } else if (isEmui) {
            // The Huawei flag is written back into the caller's config only on this branch.
            config.setHuaweiEnabled(true);
            delegate = new DRHuaweiPush();
            channel = huaweiChannel;
        } else {
            delegate = new DRUmengPush();
            channel = umengChannel;
        }

        StatisticsHelper helper = new StatisticsHelper(config.getApplication(), channel, config.getPushApp());

        // Stored before delegate.init, so the config already carries the helper when the vendor
        // starts up.
        config.setStatisticsHelper(helper);

        delegate.init(config);

    }
}
