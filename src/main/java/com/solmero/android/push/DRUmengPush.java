/*
 * Wraps the Umeng push SDK behind IPush: init configures the SDK from DRPushConfig, registers the
 * device on a background thread and, only when the config supplies a message handler, installs
 * handlers for clicks and incoming messages. A click passes the message extras as JSON to the
 * app's handler, and the SDK's default action runs when the app declines. Received and clicked
 * messages that carry a msgId are reported through the statistics helper of the global DRPush
 * config, not the config passed to init. Custom messages with an image URL become big-picture
 * notifications through NotifyHelper, while the remaining methods forward straight to PushAgent.
 */
package com.solmero.android.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.solmero.android.common.AppContext;
import com.solmero.android.push.notify.NotifyHelper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * 友盟推送的封装类
 */
public class DRUmengPush implements IPush {
    /**
     * Created anew on every init call and used only by the custom-message handler to post
     * big-picture notifications.
     */
    private NotifyHelper notifyHelper;

    /**
     * 初始化推送,并设置推送回调接口
     */
    @Override
    public void init(final DRPushConfig config) {
        notifyHelper = new NotifyHelper();
        // The UMConfigure calls below run synchronously, so the SDK is configured with the key,
        // secret and channel before the registration thread starts.
        PushAgent pushAgent = PushAgent.getInstance(config.getApplication());
        // 设置debug模式
        UMConfigure.setLogEnabled(AppContext.isDebugMode());
        // 配置友盟的AppKey和AppSecret, 设置消息渠道 (the SDK's public way to set both)
        UMConfigure.init(config.getApplication(), config.getUmengAppKey(), config.getPushSource(),
                UMConfigure.DEVICE_TYPE_PHONE, config.getUmengAppSecret());
        // 注册友盟包名
        pushAgent.setResourcePackageName(config.getPushCategory());
        // Registration runs on a new thread so init returns without waiting; the token from the
        // callback is only logged in debug mode, and getRegistrationId reads it back from the SDK
        // instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 注册推送服务
                pushAgent.register(new IUmengRegisterCallback() {
                    @Override
                    public void onSuccess(final String deviceToken) {
                        if (AppContext.isDebugMode()) {
                            Log.d("DRPush", "success");
                        }
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        if (AppContext.isDebugMode()) {
                            Log.d("DRPush", "error s = " + s + "s1=" + s1);
                        }
                    }
                });
            }
        }).start();
        // Without an app message handler neither SDK handler is installed, so clicks keep the
        // SDK's default behaviour and no received or clicked statistics are sent from this class.
        if (config.getMessageHandler() != null) {
            PushAgent.getInstance(config.getApplication()).setNotificationClickHandler(new UmengNotificationClickHandler() {
                @Override
                public void handleMessage(Context context, UMessage msg) {
                    // A true clickOrDismiss is treated as a tap; anything else, including a null
                    // message, goes to dismiss handling.
                    if (msg != null && msg.clickOrDismiss) {
                        JSONObject jsonObj = null;
                        // A failed build leaves jsonObj null, which takes the same default path as
                        // empty extras.
                        try {
                            jsonObj = buildExtraJson(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (jsonObj != null && jsonObj.length() > 0) {
                            // For example, extras {url: "x"} become {"url":"x"}; if the app's
                            // handler returns false for that string, the SDK's default click
                            // action runs instead.
                            if (!config.getMessageHandler().handlePushMessage(context, jsonObj.toString())) {
                                super.handleMessage(context, msg);
                            }
                        } else {
                            super.handleMessage(context, msg);
                        }

                        // The click is reported whether the app or the SDK handled it, but only
                        // when the extras carry a msgId.
                        String msgId = getMsgId(msg);
                        if (!TextUtils.isEmpty(msgId)) {
                            DRPush.getInstance().getConfig().getStatisticsHelper().reportClicked(msgId);
                        }
                    } else { // dismiss
                        dismissNotification(context, msg);
                    }
                }

            });

            PushAgent.getInstance(config.getApplication()).setMessageHandler(new UmengMessageHandler() {
                @Override
                public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                    // The SDK shows the notification first; the received report follows only when
                    // a msgId is present.
                    super.dealWithNotificationMessage(context, uMessage);

                    String msgId = getMsgId(uMessage);
                    if (!TextUtils.isEmpty(msgId)) {
                        DRPush.getInstance().getConfig().getStatisticsHelper().reportReceived(msgId);
                    }
                }

                @Override
                public void dealWithCustomMessage(Context context, UMessage uMessage) {
                    // Only messages whose display_type is exactly "custom" are handled; any other
                    // custom message is ignored here.
                    if (uMessage != null && "custom".equals(uMessage.display_type)) {
                        String msgId = getMsgId(uMessage);
                        if (!TextUtils.isEmpty(msgId)) {
                            DRPush.getInstance().getConfig().getStatisticsHelper().reportReceived(msgId);
                        }

                        JSONObject jsonObj = null;
                        try {
                            jsonObj = buildExtraJson(uMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A message with a custom payload but no extras map is skipped even though
                        // its JSON holds the custom key.
                        if (jsonObj != null && jsonObj.length() > 0 && uMessage.extra != null) {
                            String title = uMessage.extra.get("title");
                            String text = uMessage.extra.get("text");
                            String imgUrl = uMessage.extra.get("imgUrl");

                            // Without imgUrl nothing is shown; an empty title falls back to the
                            // app label, so extras {text: "Hi", imgUrl: "u"} show the app's name
                            // as title and Hi as text.
                            if (!TextUtils.isEmpty(imgUrl)) {
                                if (TextUtils.isEmpty(title))
                                    title = getAppLabel(context);

                                Intent intent = new Intent("com.solmero.android.push.ACTION_NOTIFICATION_BIG_PICTURE_CLICK");
                                // explicit to the app, so its manifest receiver gets it on Android 8 and later
                                intent.setPackage(context.getPackageName());
                                // The extras JSON and the raw message reach the click receiver as
                                // two separate string extras.
                                intent.putExtra("extra_notification_big_picture_message", jsonObj.toString());
                                intent.putExtra("extra_notification_big_picture_raw_message", uMessage.getRaw().toString());
                                // The request code comes from the raw message, so each big-picture
                                // notification keeps its own PendingIntent and extras.
                                // Android 12 and later require a mutability flag.
                                int requestCode = uMessage.getRaw().toString().hashCode();
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                // NotifyHelper moves building and posting onto the main thread,
                                // using the application from the config as context.
                                notifyHelper.show(config.getApplication(), title, text, getSmallIconId(context, uMessage), imgUrl, pendingIntent);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Each of the following methods looks up the PushAgent singleton for the given context and
     * forwards one call.
     */
    @Override
    public void onAppStart(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }

    @Override
    public String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }

    @Override
    public void enable(Context context) {
        // Enabling completes asynchronously; success or failure is only logged in debug mode, so
        // callers learn nothing of the result.
        PushAgent.getInstance(context).enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                if (AppContext.isDebugMode()) {
                    Log.d("DRPush", "enable success");
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                if (AppContext.isDebugMode()) {
                    Log.d("DRPush", "enable error s = " + s + "s1=" + s1);
                }
            }
        });
    }

    @Override
    public void disable(Context context) {
        // Same callback pattern as enable: the outcome is logged in debug mode and never returned.
        PushAgent.getInstance(context).disable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                if (AppContext.isDebugMode()) {
                    Log.d("DRPush", "disable success");
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                if (AppContext.isDebugMode()) {
                    Log.d("DRPush", "disable error s = " + s + "s1=" + s1);
                }
            }
        });
    }
    
    /**
     * Copies extras whose key and value are both non-empty, then adds msg.custom under "custom",
     * replacing any extra of that name; extras {a: "1", b: ""} with custom "x" give
     * {"a":"1","custom":"x"}. With no usable extras and no custom the object is empty, which
     * callers treat as no payload.
     */
    private static JSONObject buildExtraJson(UMessage msg) throws Exception {
        JSONObject jsonObj = new JSONObject();
        if (msg.extra != null && !msg.extra.isEmpty()) {
            for (Map.Entry<String, String> entry : msg.extra.entrySet()){
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    jsonObj.put(key, value);
                }
            }
        }
        if (!TextUtils.isEmpty(msg.custom)) {
            jsonObj.put("custom", msg.custom);
        }
        return jsonObj;
    }

    /**
     * Uses the label resource when labelRes is positive and the non-localized label otherwise; any
     * exception, such as a missing label, leaves the empty string as the result.
     */
    private static String getAppLabel(@NonNull Context context) {
        String appName = "";
        ApplicationInfo ai;
        try {
            ai = context.getApplicationInfo();
            int stringId = ai.labelRes;
            appName = stringId <= 0 ? ai.nonLocalizedLabel.toString() : context.getString(stringId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Null when the extras map is absent or has no msgId; callers skip reporting on null or empty.
     */
    private static String getMsgId(UMessage uMessage) {
        return uMessage.extra == null ? null : uMessage.extra.get("msgId");
    }

}
