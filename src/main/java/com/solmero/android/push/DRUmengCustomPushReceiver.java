/*
 * Handles the broadcast for a click on a big-picture notification. It rebuilds a Umeng UMessage
 * from the raw JSON in the intent extra, sets its clickOrDismiss flag, and passes it to the click
 * handler registered on Umeng's PushAgent. Any other action is ignored.
 */
package com.solmero.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接受
 */
public class DRUmengCustomPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        switch (intent.getAction()) {
            case "com.solmero.android.push.ACTION_NOTIFICATION_BIG_PICTURE_CLICK":
                // The raw JSON of the original push message, as carried by this action.
                String messageBody = intent.getStringExtra("extra_notification_big_picture_raw_message");
                UMessage uMessage = null;
                try {
                    JSONObject jsonObject = new JSONObject(messageBody);
                    uMessage = new UMessage(jsonObject);
                    uMessage.clickOrDismiss = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Text that fails to parse as JSON leaves uMessage null, and the click is then
                // dropped.
                if (uMessage != null) {
                    // Reuses whatever click handler is registered on the PushAgent; with none
                    // registered the message is not dispatched.
                    UHandler handler = PushAgent.getInstance(context).getNotificationClickHandler();
                    if (handler != null) {
                        handler.handleMessage(context, uMessage);
                    }
                }
                break;
            default:
                break;
        }
    }


}
