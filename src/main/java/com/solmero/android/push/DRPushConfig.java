/*
 * Holds push settings for DRPush.init, built by chaining setters that return this. The Application
 * and push source are fixed by the constructor. DRPush.init requires both Xiaomi values, both
 * Umeng values and pushApp to be non-empty. It then writes huaweiEnabled and the statistics helper
 * back into this same object, where the receivers read them later through DRPush.getConfig.
 */
package com.solmero.android.push;

import android.app.Application;

import com.solmero.android.push.utils.StatisticsHelper;

/**
 * 消息推送配置
 */
public final class DRPushConfig {
    private Application application;
    /**
     * Fixed at construction; this class only returns it.
     */
    private String pushSource;
    private String xiaomiAppId;
    private String xiaomiAppKey;
    private String umengAppKey;
    private String umengAppSecret;
    /**
     * May stay null; the receivers then skip forwarding messages.
     */
    private IPushMessageHandler messageHandler;
    private String pushCategory;
    /**
     * Must be non-empty before DRPush.init, which also passes it to the StatisticsHelper.
     */
    private String pushApp;
    /**
     * Null until DRPush.init creates it; receivers call it to report receipts and clicks.
     */
    private StatisticsHelper statisticsHelper;

    /**
     * DRPush.init sets this to true when it picks the Huawei delegate.
     */
    private boolean huaweiEnabled = false;

    public DRPushConfig(Application application, String pushSource) {
        this.application = application;
        this.pushSource = pushSource;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Takes the key first and the secret second; DRPush.init rejects the config if either is
     * empty.
     */
    public DRPushConfig setUmengAppKeys(String appKey, String appSecret) {
        this.umengAppKey = appKey;
        this.umengAppSecret = appSecret;
        return this;
    }

    /**
     * Takes the app key first and the app id second.
     */
    public DRPushConfig setXiaomiAppKeys(String appKey, String appId) {
        this.xiaomiAppId = appId;
        this.xiaomiAppKey = appKey;
        return this;
    }

    public DRPushConfig setHuaweiEnabled(boolean enabled) {
        this.huaweiEnabled = enabled;
        return this;
    }


    public IPushMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public DRPushConfig setMessageHandler(IPushMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
        return this;
    }

    public DRPushConfig setPushCategory(String pushCategory) {
        this.pushCategory = pushCategory;
        return this;
    }

    public String getUmengAppKey() {
        return umengAppKey;
    }

    public String getUmengAppSecret() {
        return umengAppSecret;
    }

    public String getPushSource() {
        return pushSource;
    }

    public String getPushCategory() {
        return pushCategory;
    }

    public String getXiaomiAppId() {
        return xiaomiAppId;
    }

    public String getXiaomiAppKey() {
        return xiaomiAppKey;
    }

    public String getPushApp() {
        return pushApp;
    }

    public DRPushConfig setPushApp(String pushApp) {
        this.pushApp = pushApp;
        return this;
    }

    public StatisticsHelper getStatisticsHelper() {
        return statisticsHelper;
    }

    public DRPushConfig setStatisticsHelper(StatisticsHelper statisticsHelper) {
        this.statisticsHelper = statisticsHelper;
        return this;
    }
}
