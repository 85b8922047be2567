/*
 * Describes a whole detection run that failed, as a parcelable event holding lists of total,
 * succeeded and failed action codes plus the minimum success count. The public constructor stores
 * the caller's lists as given and the getters return those same list objects, so later changes to
 * them show through. writeToParcel and the parcel constructor move the data across a Parcel for
 * CREATOR.
 */
package com.solmero.android.ocr.facedetect.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class DetectFailed implements IEvent {

    private  ArrayList<Integer> failedActions;
    private  int minSuccessActionCount;
    private  ArrayList<Integer> successActions;
    private  ArrayList<Integer> totalActions;

    public DetectFailed(ArrayList<Integer> failedActions, int minSuccessActionCount, ArrayList<Integer> successActions,
                        ArrayList<Integer> totalActions) {
        this.failedActions = failedActions;
        this.minSuccessActionCount = minSuccessActionCount;
        this.successActions = successActions;
        this.totalActions = totalActions;
    }

    public ArrayList<Integer> getFailedActions() {
        return failedActions;
    }

    public int getMinSuccessActionCount() {
        return minSuccessActionCount;
    }

    public ArrayList<Integer> getSuccessActions() {
        return successActions;
    }

    public ArrayList<Integer> getTotalActions() {
        return totalActions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first, then the three lists as total, success, failed; the parcel
        // constructor reads them back in this order.
        dest.writeInt(this.minSuccessActionCount);
        dest.writeList(this.totalActions);
        dest.writeList(this.successActions);
        dest.writeList(this.failedActions);
    }

    protected DetectFailed(Parcel in) {
        this.minSuccessActionCount = in.readInt();
        // Each list is read into a freshly allocated ArrayList, with Integer's class loader used
        // to unmarshal the boxed elements.
        this.totalActions = new ArrayList<>();
        in.readList(this.totalActions, Integer.class.getClassLoader());
        this.successActions = new ArrayList<>();
        in.readList(this.successActions, Integer.class.getClassLoader());
        this.failedActions = new ArrayList<>();
        in.readList(this.failedActions, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<DetectFailed> CREATOR = new Parcelable.Creator<DetectFailed>() {
        @Override
        public DetectFailed createFromParcel(Parcel source) {
            return new DetectFailed(source);
        }

        @Override
        public DetectFailed[] newArray(int size) {
            return new DetectFailed[size];
        }
    };
}
