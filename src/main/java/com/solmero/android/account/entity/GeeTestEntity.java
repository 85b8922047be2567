/*
 * Holds the GeeTest captcha setup values, which Jackson fills from JSON through the annotated
 * private fields.
 */
package com.solmero.android.account.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GeeTestEntity implements Entity {
  private static final long serialVersionUID = 1L;
  @JsonProperty
  private String challenge;
  @JsonProperty
  private String gt;
  @JsonProperty
  private int success;

  public GeeTestEntity() { }

  public GeeTestEntity(String challenge, String gt, int success) {
    this.challenge = challenge;
    this.gt = gt;
    this.success = success;
  }

  public String getChallenge() {
    return challenge;
  }

  public String getGt() {
    return gt;
  }

  /**
   * Only a flag of exactly 1 counts as success. Any other value, for example 0, reports false.
   */
  public boolean isSuccess() {
    return success == 1;
  }

  @Override public String toString() {
    return "{"
        + " challenge: " + challenge
        + ", gt: " + gt
        + ", success: " + success
        + "}";
  }
}
