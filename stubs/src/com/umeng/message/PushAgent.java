// Stand-in for the Umeng Push SDK (com.umeng.sdk:push:4.2.0 is served, but cannot run here: its
// classes are Java 7 class files without stack map frames, which Java 17 refuses to verify unless
// Robolectric instruments them, and its registration and enable paths need Alibaba utdid / UT
// analytics classes (com.ut.device, com.ut.mini) that no registry serves, so they end in
// NoClassDefFoundError). A push service is a server that commands the device; it is not rebuilt:
// registration and the on/off switches do nothing (no device token), the handlers the app sets
// are kept for the SDK's delivery paths, and the private setters the served UMConfigure.init /
// setLogEnabled (com.umeng.sdk:common, served) reach keep the app key, secret and channel as in
// the served class.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private String appkey;
    private String secret;
    private String channel;
    private String resourcePackageName;
    private UHandler messageHandler = new UmengMessageHandler();
    private UHandler notificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    private void setDebugMode(boolean debug) {
    }

    private void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    private void setSecret(String secret) {
        this.secret = secret;
    }

    private void setMessageChannel(String channel) {
        this.channel = channel;
    }

    public String getMessageAppkey() {
        return appkey;
    }

    public String getMessageSecret() {
        return secret;
    }

    public String getMessageChannel() {
        return channel;
    }

    public void setResourcePackageName(String resourcePackageName) {
        this.resourcePackageName = resourcePackageName;
    }

    public void register(IUmengRegisterCallback callback) {
    }

    public void onAppStart() {
    }

    /** No registration happens, so the id stays empty, as the served SDK reports before it. */
    public String getRegistrationId() {
        return "";
    }

    public void enable(IUmengCallback callback) {
    }

    public void disable(IUmengCallback callback) {
    }

    public void setMessageHandler(UHandler handler) {
        messageHandler = handler;
    }

    public UHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UHandler handler) {
        notificationClickHandler = handler;
    }

    public UHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
