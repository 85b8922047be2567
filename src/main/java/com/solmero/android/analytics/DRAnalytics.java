package com.solmero.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's analytics: sessions, pages and events go to Umeng. GrowingIO's auto-tracking is
 * only named by its project id (its SDK is a stand-in that records nothing).
 */
public class DRAnalytics {
    private static final String TAG = "DRAnalytics";
    private static final DRAnalytics instance = new DRAnalytics();

    private final Map<Object, String> pageNames = new WeakHashMap<>();

    public static DRAnalytics getInstance() {
        return instance;
    }

    public void setup(DRAnalyticsConfig config) {
        UMConfigure.init(config.getContext(), config.getUmengAppKey(), config.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
        Log.i(TAG, "analytics started, channel " + config.getChannel() + ", GrowingIO project " + config.getGrowingIoProjectId());
    }

    /**
     * Names the page (an activity or fragment) that its resume and pause report.
     */
    public void setPageName(Object page, String name) {
        pageNames.put(page, name);
    }

    public void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
        String name = pageNames.get(activity);
        if (name != null) {
            MobclickAgent.onPageStart(name);
        }
    }

    public void onPause(Activity activity) {
        String name = pageNames.get(activity);
        if (name != null) {
            MobclickAgent.onPageEnd(name);
        }
        MobclickAgent.onPause(activity);
    }

    public void onPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    public void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }

    public void trackEvent(Context context, String event, Map<String, String> params) {
        MobclickAgent.onEvent(context, event, params);
    }
}
