/*
 * Holds three face detection settings: minimum actions, allowed failed actions and a timeout in
 * milliseconds. It parcels them so FaceDetectHelper can pass them to the detection activity. The
 * Builder has no setters, so every instance it builds carries the same defaults. The only other
 * way to get an instance is the Parcel constructor, used through CREATOR.
 */
package com.solmero.android.ocr.facedetect;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceDetectOptions implements Parcelable {
  public static class Builder {

    /**
     * With no setters these defaults always apply: 0 failed actions, 3 minimum actions and a 10000
     * ms timeout.
     */
    private int maxFailedActions = 0;
    private int minActions = 3;
    private int timeoutsMs = 10000;

    public FaceDetectOptions build() {
      return new FaceDetectOptions(minActions, maxFailedActions, timeoutsMs);
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  public static FaceDetectOptions fastBuild() {
    return builder().build();
  }

  public static final String TOTAL_ACTIONS = "total_actions";
  public static final String MIN_ACTIONS = "min_actions";
  public static final String MAX_FAIL = "max_fail";
  public static final String CANDIDATE_ACTION_LIST = "candidate_action_list";
  public static final String FIXED_ACTIONS = "fixed_actions";
  public static final String TIMEOUTS_MILLISECOND = "timeouts_ms";



  /**
   * Rebuilds instances through the protected Parcel constructor; newArray returns an array whose
   * slots are all null.
   */
  public static final Creator<FaceDetectOptions> CREATOR =
      new Creator<FaceDetectOptions>() {
        @Override public FaceDetectOptions createFromParcel(Parcel source) {
          return read(source);
        }

        @Override public FaceDetectOptions[] newArray(int size) {
          return createArray(size);
        }

        public FaceDetectOptions read(Parcel source) {
          return new FaceDetectOptions(source);
        }

        public FaceDetectOptions[] createArray(int size) {
          return new FaceDetectOptions[size];
        }
      };



  @Override public int describeContents() {
    return 0;
  }

  /**
   * Written as maxFailedActions, minActions, timeoutsMs; the Parcel constructor reads in the same
   * order, while the private constructor takes minActions first.
   */
  @Override public void writeToParcel(Parcel dest, int parcelableFlags) {
    dest.writeInt(this.maxFailedActions);
    dest.writeInt(this.minActions);
    dest.writeInt(this.timeoutsMs);
  }

  protected FaceDetectOptions(Parcel in) {
    this.maxFailedActions = in.readInt();
    this.minActions = in.readInt();
    this.timeoutsMs = in.readInt();
  }

  private int minActions;
  private int maxFailedActions;
  private int timeoutsMs;

  private FaceDetectOptions(int minActions,
                            int maxFailedActions,
                            int timeoutsMs) {
    this.minActions = minActions;
    this.maxFailedActions = maxFailedActions;
    this.timeoutsMs = timeoutsMs;

  }

  public int getMinActions() {
    return minActions;
  }

  /**
   * Timeout in milliseconds; the Builder default of 10000 means ten seconds.
   */
  public int getTimeoutsMs() {
    return timeoutsMs;
  }

  public int getMaxFailedActions() {
    return maxFailedActions;
  }

  /**
   * With the defaults this yields "options : { minActions: 3, timeoutMs: 10000, maxFailedActions:
   * 0 }".
   */
  @Override public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("options").append(" : { ")
        .append("minActions: ")
        .append(minActions).append(", ")
        .append("timeoutMs: ")
        .append(timeoutsMs).append(", ")
        .append("maxFailedActions: ")
        .append(maxFailedActions).append(" }");
    return builder.toString();
  }


}
