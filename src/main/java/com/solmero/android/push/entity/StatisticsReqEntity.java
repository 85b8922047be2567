/*
 * Request body for one push statistics record, with six string fields written by Jackson as JSON
 * properties. Every setter returns this instance, so a request can be filled in a single chained
 * expression and then passed to the statistics POST call. A field that is never set stays null.
 */
package com.solmero.android.push.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class StatisticsReqEntity implements Entity {

    @JsonProperty
    private String msgId;

    @JsonProperty
    private String action;

    @JsonProperty
    private String pushApp;

    @JsonProperty
    private String channel;

    @JsonProperty
    private String deviceToken;

    @JsonProperty
    private String actorId;

    public String getPushApp() {
        return pushApp;
    }

    public StatisticsReqEntity setPushApp(String pushApp) {
        this.pushApp = pushApp;
        return this;
    }

    public String getMsgId() {
        return msgId;
    }

    public StatisticsReqEntity setMsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    public String getAction() {
        return action;
    }

    public StatisticsReqEntity setAction(String action) {
        this.action = action;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public StatisticsReqEntity setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public StatisticsReqEntity setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        return this;
    }

    public String getActorId() {
        return actorId;
    }

    public StatisticsReqEntity setActorId(String actorId) {
        this.actorId = actorId;
        return this;
    }
}
