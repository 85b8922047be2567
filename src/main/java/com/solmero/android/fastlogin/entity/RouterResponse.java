/*
 * Carries an action, status and message that callers set through chained setters. It implements
 * Parcelable so the object can cross Android component boundaries in a Parcel, and the
 * @JsonProperty annotations let Jackson map the same three fields.
 */
package com.solmero.android.fastlogin.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 用来存放router响应的实体.
 */
public class RouterResponse implements Parcelable {

    @JsonProperty
    private String action;

    @JsonProperty
    private String status;

    @JsonProperty
    private String message;

    public RouterResponse setAction(String action) {
        this.action = action;
        return this;
    }

    public RouterResponse setStatus(String status) {
        this.status = status;
        return this;
    }

    public RouterResponse setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of action, status and message must match the read order in the Parcel
        // constructor, or the fields would swap on the way back.
        dest.writeString(this.action);
        dest.writeString(this.status);
        dest.writeString(this.message);
    }

    public RouterResponse() {
    }

    protected RouterResponse(Parcel in) {
        this.action = in.readString();
        this.status = in.readString();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<RouterResponse> CREATOR = new Parcelable.Creator<RouterResponse>() {
        @Override
        public RouterResponse createFromParcel(Parcel source) {
            return new RouterResponse(source);
        }

        @Override
        public RouterResponse[] newArray(int size) {
            return new RouterResponse[size];
        }
    };
}
