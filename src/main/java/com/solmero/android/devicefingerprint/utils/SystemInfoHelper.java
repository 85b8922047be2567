package com.solmero.android.devicefingerprint.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Facts about the device's surroundings for the risk checks.
 */
public class SystemInfoHelper {
    private final Context context;

    public SystemInfoHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The SSID of the connected Wi-Fi without its quotes, or "" when there is none or it can't be
     * read.
     */
    public String getWifiName() {
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager == null ? null : manager.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return "";
            }
            return ssid.replace("\"", "");
        } catch (SecurityException e) {
            return "";
        }
    }
}
