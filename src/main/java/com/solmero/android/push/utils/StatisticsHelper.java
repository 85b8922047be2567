/*
 * Reports push message events to a notification callback endpoint, using receipt code 1 and click
 * code 2. The constructor builds the Retrofit service once, and each report reuses it. A report
 * fills a request entity with the app id, message id, action, channel, device token and, when a
 * user is logged in, the actor id. It then sends the request without waiting and drops both the
 * response and any error.
 */
package com.solmero.android.push.utils;

import android.content.Context;

import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.push.DRPush;
import com.solmero.android.push.entity.StatisticsReqEntity;
import com.solmero.android.push.net.StatisticsRequest;
import com.solmero.android.user.UserStatus;

/**
 * Statistics helper
 */

public class StatisticsHelper {
  private Context context;
  private String channel;
  private String appId;
  private StatisticsRequest statisticsRequest;

  public StatisticsHelper(Context context, String channel, String appId) {
    this.context = context;
    this.channel = channel;
    this.appId = appId;
    statisticsRequest = NetworkFactory.getRetrofit().create(StatisticsRequest.class);
  }

  public void reportReceived(String msgId) {
    report(msgId, 1);
  }

  public void reportClicked(String msgId) {
    report(msgId, 2);
  }

  private void report(String msgId, int action) {
    // The path takes the app id and the action code, while msgId travels only in the body; for
    // example, appId "a" with action 2 gives ".../notification/callback/push/a/msg/2".
    String url = String.format("%s/notification/callback/push/%s/msg/%s",
        "https://api.service.example", appId, action);
    StatisticsReqEntity entity = new StatisticsReqEntity();
    entity.setPushApp(appId).setMsgId(msgId).setAction(String.valueOf(action)).setChannel(channel);
    // A null registration id is sent as an empty string, so the token field is never null.
    String deviceToken = DRPush.getInstance().getRegistrationId(context) == null
        ? ""
        : DRPush.getInstance().getRegistrationId(context);
    entity.setDeviceToken(deviceToken);
    if (UserStatus.getUser() != null) {
      entity.setActorId(UserStatus.getUser().getAid());
    }

    // Both callbacks are empty, so a failed report is dropped silently and never reaches the
    // caller.
    ServiceCreator.createWithDefaultLogin("receiveNotify",
        statisticsRequest.record(url, entity)).subscribe(response -> {
    }, throwable -> {
    });
  }
}
