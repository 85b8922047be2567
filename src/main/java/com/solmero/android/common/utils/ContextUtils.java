package com.solmero.android.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solmero.android.common.AppContext;
import com.solmero.android.push.DRPush;

/**
 * Facts about the app and the device, read from the application context.
 */
public class ContextUtils {
    /**
     * The manifest meta-data that names the distribution channel.
     */
    private static final String CHANNEL_META_DATA = "UMENG_CHANNEL";

    public static Context getAppContext() {
        return AppContext.getContext();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemVersion() {
        return getOsVersion();
    }

    public static String getClientType() {
        return "Android";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppName() {
        Context context = getAppContext();
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String getChannel() {
        try {
            Context context = getAppContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(CHANNEL_META_DATA) != null) {
                return String.valueOf(info.metaData.get(CHANNEL_META_DATA));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.logThrowable("ContextUtils", e);
        }
        return "official";
    }

    public static String getChannelId() {
        return getChannel();
    }

    /**
     * The referral recorded for a registration that brings no invite code: the channel.
     */
    public static String getDefaultReferralName() {
        return getChannel();
    }

    /**
     * The device id, or an empty string when the phone-state permission is not granted.
     */
    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId() {
        return getAndroidId(getAppContext());
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The push registration id of this device.
     */
    public static String getDeviceToken() {
        return DRPush.getInstance().getRegistrationId(getAppContext());
    }

    /**
     * The push channel this device receives messages on.
     */
    public static String getMessageChannel() {
        return DRPush.getInstance().getChannel();
    }

    /**
     * A string resource of the app looked up by name, or null when there is none.
     */
    public static String getString(String name) {
        Context context = getAppContext();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
