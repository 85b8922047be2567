/*
 * Response payload of a statistics record, filled by Jackson from the same six properties as the
 * request and exposed through getters only. Unlike the request, action is typed int here while the
 * request sends it as a String.
 */
package com.solmero.android.push.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class StatisticsRespEntity implements Entity {

    @JsonProperty
    private String msgId;

    @JsonProperty
    private int action;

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

    public String getActorId() {
        return actorId;
    }

    public int getAction() {
        return action;
    }

    public String getChannel() {
        return channel;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
