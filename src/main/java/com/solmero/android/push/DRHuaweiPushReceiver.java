/*
 * Receives callbacks from the Huawei push agent. onToken hands the token to DRHuaweiPush.
 * onPushMsg decodes the pass-through payload as UTF-8 JSON, flattens its "extra" object, passes it
 * to the configured message handler and reports receipt by msgId. onEvent, when a notification is
 * opened or its button clicked, cancels that notification, parses the "pushMsg" key/value array,
 * passes it on and reports the click. Forwarding and reporting read
 * DRPush.getInstance().getConfig(), so DRPush.init must have run first. Logging happens only in
 * debug mode.
 */
package com.solmero.android.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solmero.android.common.AppContext;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 华为推送
 */
public class DRHuaweiPushReceiver extends PushEventReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        // belongId is only logged, never stored.
        String content = "-onToken-, token = " + token + ", belongId = " + belongId;
        // Stores the token so DRHuaweiPush.getRegistrationId can return it.
        DRHuaweiPush.setToken(token);
        logMessage(content);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        JSONObject jsonObj = null;
        try {
            //CP可以自己解析消息内容，然后做相应的处理
            String content = new String(msg, "UTF-8");
            // Only the pairs under "extra" are kept; since a JSONObject's text is at least "{}",
            // the handler also receives "{}" when there are no extras.
            jsonObj = parseExtra(content);
            String jsonStr = jsonObj.toString();

            // Config is null until DRPush.init runs; the message is then logged but not forwarded.
            DRPushConfig config = DRPush.getInstance().getConfig();
            if (!TextUtils.isEmpty(jsonStr) && config != null
                    && config.getMessageHandler() != null) {
                config.getMessageHandler().handlePushMessage(context, jsonStr);
            }

            String message = "-onPushMsg-, receive pass through message： " + content;
            logMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            String errorInfo = "-onPushMsg-, error: " + Log.getStackTraceString(e);
            logMessage(errorInfo);
        }
        // msgId is read outside the first try, so receipt is still reported when the handler
        // throws, as long as parsing produced jsonObj.
        String msgId = "";
        if (jsonObj != null) {
            try {
                // 不管失败与否先上报推送信息
                msgId = jsonObj.getString("msgId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(msgId)) {
            // Unlike the forwarding above, this assumes DRPush has been initialized and the
            // statistics helper set.
            DRPush.getInstance().getConfig().getStatisticsHelper().reportReceived(msgId);
        }
        return false;
    }



    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)
                || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing pushNotifyId reads as 0, and then nothing is cancelled.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String title = extras.getString("pushMsg");

            String content = "event: " + event + ", extra：" + title;

            logMessage(content);
            JSONObject jsonObject = null;
            try {
                // Flattens a JSON array of single-pair objects, e.g. [{"msgId":"7"},{"url":"x"}]
                // becomes {"msgId":"7","url":"x"}.
                jsonObject = parseKeyValueArray(title);
                String jsonStr = jsonObject.toString();
                DRPushConfig config = DRPush.getInstance().getConfig();
                if (!TextUtils.isEmpty(jsonStr) && config != null
                        && config.getMessageHandler() != null) {
                    config.getMessageHandler().handlePushMessage(context, jsonStr);
                }

            } catch (Exception e) {
                e.printStackTrace();
                String errorInfo = "-onEvent-, transform json error: " + Log.getStackTraceString(e);
                logMessage(errorInfo);
            }

            String msgId = "";

            if (jsonObject != null) {
                try {
                    // A missing msgId throws, is caught, and leaves msgId empty, so no click is
                    // reported.
                    msgId = jsonObject.getString("msgId");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(msgId)) {
                DRPush.getInstance().getConfig().getStatisticsHelper().reportClicked(msgId);
            }

        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            // reportType 1 is logged as an LBS result and 2 as a TAG result; any other value logs
            // the flag with no prefix.
            int respType = extras.getInt("reportType", -1);
            boolean isSuccess = extras.getBoolean("isReportSuccess", false);
            String content = "";
            if (1 == respType) {
                content = "LBS report result: ";
            } else if (2 == respType) {
                content = "TAG report result: ";
            }
            logMessage(content + isSuccess);
        }
        // Every event type, handled here or not, also goes to the superclass.
        super.onEvent(context, event, extras);
    }

    /**
     * Returns an empty object for an empty string, or when "extra" is absent or has no keys; other
     * top-level fields are dropped, and getString turns each value into its text, e.g.
     * {"extra":{"a":1}} gives {"a":"1"}.
     */
    private static JSONObject parseExtra(String str) throws JSONException {
        JSONObject keyValueMap = new JSONObject();
        if(TextUtils.isEmpty(str)) {
            return keyValueMap;
        }

        // Text that is not a JSON object throws JSONException here, which onPushMsg catches and
        // logs.
        JSONObject message = new JSONObject(str);
        JSONObject extraObj = message.optJSONObject("extra");
        if (extraObj != null && extraObj.keys() != null && extraObj.keys().hasNext()) {
            for (Iterator<String> it = extraObj.keys();it.hasNext();) {
                final String key = it.next();
                keyValueMap.put(key, extraObj.getString(key));
            }
            return keyValueMap;
        }

        return keyValueMap;
    }

    private static JSONObject parseKeyValueArray(String jsonStr) throws JSONException {
        JSONObject keyValueMap = new JSONObject();
        if(TextUtils.isEmpty(jsonStr)) {
            return keyValueMap;
        }
        JSONArray jsonArray = new JSONArray(jsonStr);
        if(jsonArray.length() > 0) {
            for(int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object, or that has no keys, throws; onEvent then
                // keeps jsonObject null, so nothing is forwarded or reported.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // 每个元素只取第一个键值对
                final String key = jsonObject.keys().next();
                keyValueMap.put(key, jsonObject.getString(key));
            }
        }
        return keyValueMap;
    }

    /**
     * Writes under the tag "DRPush" only when AppContext reports debug mode.
     */
    private void logMessage(String message) {
        if (AppContext.isDebugMode()) {
            Log.d("DRPush", message);
        }
    }
}
