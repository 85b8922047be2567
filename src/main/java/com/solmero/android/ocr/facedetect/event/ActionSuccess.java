/*
 * Carries a successful liveness action as a parcelable event: the action type, the index of the
 * current step, the minimum number of actions that must succeed and the total action count. Values
 * are fixed at construction and read through getters, and writeToParcel with the parcel
 * constructor round-trips the four ints for CREATOR.
 */
package com.solmero.android.ocr.facedetect.event;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionSuccess implements IEvent {

    private int actionType;
    private int currentStepIndex;
    private int minSuccessActionCount;
    private int totalActionCount;

    public ActionSuccess(int actionType, int currentStepIndex, int minSuccessActionCount, int totalActionCount) {
        this.actionType = actionType;
        this.currentStepIndex = currentStepIndex;
        this.minSuccessActionCount = minSuccessActionCount;
        this.totalActionCount = totalActionCount;
    }

    public int getActionType() {
        return actionType;
    }

    public int getCurrentStepIndex() {
        return currentStepIndex;
    }

    public int getMinSuccessActionCount() {
        return minSuccessActionCount;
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
        // The order in the parcel is step index, total, minimum, action type, which differs from
        // the constructor's argument order; the parcel constructor reads in this same sequence and
        // must stay in step with it.
        dest.writeInt(this.currentStepIndex);
        dest.writeInt(this.totalActionCount);
        dest.writeInt(this.minSuccessActionCount);
        dest.writeInt(this.actionType);
    }

    protected ActionSuccess(Parcel in) {
        this.currentStepIndex = in.readInt();
        this.totalActionCount = in.readInt();
        this.minSuccessActionCount = in.readInt();
        this.actionType = in.readInt();
    }

    public static final Parcelable.Creator<ActionSuccess> CREATOR = new Parcelable.Creator<ActionSuccess>() {
        @Override
        public ActionSuccess createFromParcel(Parcel source) {
            return new ActionSuccess(source);
        }

        @Override
        public ActionSuccess[] newArray(int size) {
            return new ActionSuccess[size];
        }
    };
}
