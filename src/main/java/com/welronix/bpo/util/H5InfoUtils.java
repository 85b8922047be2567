package com.welronix.bpo.util;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.ContextUtils;

import org.json.JSONObject;

/**
 * What the H5 pages ask the app for with the "nativeInfo" event: the body of the object literal
 * handed back through {@code loanriver.onAppEvent({...})}.
 */
public class H5InfoUtils {

    public static String buildNativeInfo(double longitude, double latitude) {
        return "name:'nativeInfo'"
                + ",longitude:" + longitude
                + ",latitude:" + latitude
                + ",deviceId:" + JSONObject.quote(ContextUtils.getAndroidId())
                + ",appVersion:" + JSONObject.quote(ContextUtils.getVersionName(AppContext.getContext()))
                + ",clientType:" + JSONObject.quote(ContextUtils.getClientType())
                + ",channelId:" + JSONObject.quote(ContextUtils.getChannelId());
    }
}
