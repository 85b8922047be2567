/*
 * Carries an action, status and message that Jackson can read from JSON and that Android can pass
 * in a Parcel. Each setter returns this, so calls can be chained.
 */
package com.solmero.android.account.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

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

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.action);
    dest.writeString(this.status);
    dest.writeString(this.message);
  }

  public RouterResponse() {
  }

  /**
   * Reads the strings in the order writeToParcel writes them: action, status, message. Changing
   * the order on only one side would swap fields.
   */
  protected RouterResponse(Parcel in) {
    this.action = in.readString();
    this.status = in.readString();
    this.message = in.readString();
  }

  /**
   * Android looks up this CREATOR field to rebuild single instances and arrays from a Parcel.
   */
  public static final Creator<RouterResponse> CREATOR = new Creator<RouterResponse>() {
    @Override public RouterResponse createFromParcel(Parcel source) {
      return new RouterResponse(source);
    }

    @Override public RouterResponse[] newArray(int size) {
      return new RouterResponse[size];
    }
  };
}
