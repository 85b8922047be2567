/*
 * Models the coupon-list reply from PaymentsRequest.coupons: a Coupons wrapper with a list of
 * Coupon entries, each giving code, status, activity, type, amount, a validity window and a
 * display name. Fields are filled by Jackson through @JsonProperty. Only the display name has a
 * setter, so callers can replace the server's text after parsing while every other value stays as
 * received.
 */
package com.solmero.android.payments.net.content;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Coupons implements Entity {

  private static final long serialVersionUID = 1L;

  @JsonProperty
  private List<Coupon> couponList;

  public List<Coupon> getCouponList() {
    return couponList;
  }

  public static class Coupon implements Entity {

    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String couponCode;

    @JsonProperty
    private String couponStatus;

    @JsonProperty
    private String activityId;

    @JsonProperty
    private long couponId;

    /**
     * Start and end of the validity window are kept as raw longs, unconverted, in whatever unit
     * the reply uses.
     */
    @JsonProperty
    private long validStartDate;

    @JsonProperty
    private long validEndDate;

    @JsonProperty
    private String couponType;

    @JsonProperty
    private double amount;

    @JsonProperty
    private String couponDisplayName;

    public String getActivityId() {
      return activityId;
    }

    public double getAmount() {
      return amount;
    }

    public String getCouponCode() {
      return couponCode;
    }

    public String getCouponDisplayName() {
      return couponDisplayName;
    }

    public void setCouponDisplayName(String couponDisplayName) {
      this.couponDisplayName = couponDisplayName;
    }

    public long getCouponId() {
      return couponId;
    }

    public String getCouponType() {
      return couponType;
    }

    public long getValidEndDate() {
      return validEndDate;
    }

    public long getValidStartDate() {
      return validStartDate;
    }

    public String getCouponStatus() {
      return couponStatus;
    }
  }
}
