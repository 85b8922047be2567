package com.solmero.android.analytics;

import android.content.Context;

/**
 * What the analytics services are started with: the app, its channel and each service's keys.
 */
public class DRAnalyticsConfig {
    private final Context context;
    private final String channel;
    private String growingIoProjectId;
    private String umengAppKey;

    public DRAnalyticsConfig(Context context, String channel) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.channel = channel;
    }

    public DRAnalyticsConfig setProjectAndScheme(String projectId, String urlScheme) {
        this.growingIoProjectId = projectId;
        return this;
    }

    public DRAnalyticsConfig setUmengAppKey(String appKey) {
        this.umengAppKey = appKey;
        return this;
    }

    Context getContext() {
        return context;
    }

    String getChannel() {
        return channel;
    }

    String getGrowingIoProjectId() {
        return growingIoProjectId;
    }

    String getUmengAppKey() {
        return umengAppKey;
    }
}
