/*
 * Implements IPush on top of Xiaomi MiPush. init registers with the app key and id, but only in
 * the app's main process. It also stores the message handler in a static field, so the nested
 * MiMessageReceiver, which is not given the config, can reach it. enable and disable pause and
 * resume the push client. The receiver reports receipt for pass-through and arrived messages and,
 * on a click, reports the click. It then builds a JSON of the message extras plus its content,
 * passes that to the handler, and falls back to the SDK's default click handling.
 */
package com.solmero.android.push;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 小米推送
 */
public class DRMiPush implements IPush {

    /**
     * Static and written only by init when the config has a handler; otherwise it keeps its
     * earlier value, null at first.
     */
    private static IPushMessageHandler messageHandler = null;

    @Override
    public void init(DRPushConfig config) {

        // Registration is skipped in any process that isMainProcess rejects.
        if (isMainProcess(config.getApplication())) {
            // 小米推送
            MiPushClient.registerPush(config.getApplication(), config.getXiaomiAppKey(),
                    config.getXiaomiAppId());
        }
        // Stored in every process, unlike the registration above, so receivers running in any
        // process see the handler.
        if (config.getMessageHandler() != null) {
            messageHandler = config.getMessageHandler();
        }
    }

    @Override
    public void onAppStart(Context appContext) {

    }

    @Override
    public String getRegistrationId(Context appContext) {
        // The registration id is read straight from the MiPush client; this class keeps no copy.
        return MiPushClient.getRegId(appContext);
    }

    @Override
    public void enable(Context appContext) {
        MiPushClient.resumePush(appContext, null);
    }

    @Override
    public void disable(Context appContext) {
        MiPushClient.pausePush(appContext, null);
    }

    public static IPushMessageHandler getMessageHandler() {
        return messageHandler;
    }

    // 判断当前进程是否为应用主进程
    private boolean isMainProcess(Context context) {
        // True only if a running process has this pid and is named exactly after the package,
        // which is the default name of an app's main process.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * mipush 接受消息
     */
    public static class MiMessageReceiver extends PushMessageReceiver {
        @Override
        public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
            super.onReceivePassThroughMessage(context, message);
            // Assumes a non-null message with extras, unlike the click callback below.
            String msgId = message.getExtra().get("msgId");

            if (!TextUtils.isEmpty(msgId)) {
                // Reporting goes through DRPush's config, so DRPush.init must have set the
                // statistics helper.
                DRPush.getInstance().getConfig().getStatisticsHelper().reportReceived(msgId);
            }

        }

        @Override
        public void onNotificationMessageArrived(Context context, MiPushMessage message) {
            super.onNotificationMessageArrived(context, message);
            String msgId = message.getExtra().get("msgId");

            if (!TextUtils.isEmpty(msgId)) {
                DRPush.getInstance().getConfig().getStatisticsHelper().reportReceived(msgId);
            }
        }

        @Override
        public void onNotificationMessageClicked(Context context, MiPushMessage message) {
            // A null message is ignored outright: no report, no forwarding and no default
            // handling.
            if (message == null) {
                return;
            }

            // The click is reported before the handler runs, so it counts even if forwarding
            // fails.
            String msgId = message.getExtra().get("msgId");
            if (!TextUtils.isEmpty(msgId)) {
                DRPush.getInstance().getConfig().getStatisticsHelper().reportClicked(msgId);
            }

            try {
                JSONObject jsonObject = new JSONObject();
                if (message.getExtra() != null && !message.getExtra().isEmpty()) {
                    Map<String, String> extras = message.getExtra();
                    for (Map.Entry<String, String> entry : extras.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Entries with an empty key or value are left out of the forwarded JSON.
                        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                            continue;
                        }
                        jsonObject.put(key, value);
                    }
                }
                // put custom
                if (!TextUtils.isEmpty(message.getContent())) {
                    // The message body goes under "custom", e.g. extras {msgId:"9", page:""} with
                    // content "hi" give {"msgId":"9","custom":"hi"}.
                    jsonObject.put("custom", message.getContent());
                }
                // If there is no handler, the handler declines the message, or there is nothing to
                // forward, the SDK's default click handling runs.
                if (jsonObject.length() > 0 && DRMiPush.getMessageHandler() != null) {
                    // The boolean result tells whether the handler dealt with the click; false
                    // hands it back to the SDK.
                    boolean handled = DRMiPush.getMessageHandler().handlePushMessage(context, jsonObject.toString());
                    if (!handled) {
                        super.onNotificationMessageClicked(context, message);
                    }
                } else {//default
                    super.onNotificationMessageClicked(context, message);
                }
            } catch (Exception e) {
                // An exception here stops the default click handling as well; it is only printed.
                e.printStackTrace();

            }
        }

    }
}
