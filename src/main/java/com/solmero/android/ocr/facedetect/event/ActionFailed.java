/*
 * Carries a failed liveness action as a parcelable event: the action type code, an error string
 * and the total action count. All three are set once in the public constructor and read through
 * getters, while the parcel constructor and CREATOR rebuild an instance from what writeToParcel
 * wrote.
 */
package com.solmero.android.ocr.facedetect.event;

import android.os.Parcel;
import android.os.Parcelable;

public final class ActionFailed implements IEvent {

    private int actionType;
    private  String error;
    private  int totalActionCount;

    public ActionFailed(int actionType, String error, int totalActionCount) {
        this.actionType = actionType;
        this.error = error;
        this.totalActionCount = totalActionCount;
    }

    public int getActionType() {
        return actionType;
    }

    public String getError() {
        return error;
    }

    public int getTotalActionCount() {
        return totalActionCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads these three values back in exactly this order, so any
        // change here must be mirrored there.
        dest.writeInt(this.totalActionCount);
        dest.writeInt(this.actionType);
        dest.writeString(this.error);
    }

    protected ActionFailed(Parcel in) {
        this.totalActionCount = in.readInt();
        this.actionType = in.readInt();
        this.error = in.readString();
    }

    public static final Parcelable.Creator<ActionFailed> CREATOR = new Parcelable.Creator<ActionFailed>() {
        @Override
        public ActionFailed createFromParcel(Parcel source) {
            return new ActionFailed(source);
        }

        @Override
        public ActionFailed[] newArray(int size) {
            return new ActionFailed[size];
        }
    };
}
