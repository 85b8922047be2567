package com.solmero.android.payments.net.content;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Result of a payment, sent to the host app as JSON in the "RESPONSE" extra of the
 * "LBPAY_ACTION" intent.
 */
public class PayResult implements Entity {

  private static final long serialVersionUID = 1L;

  @JsonProperty
  private String action;

  @JsonProperty
  private String status;

  @JsonProperty
  private PayStatus content;

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public PayStatus getContent() {
    return content;
  }

  public void setContent(PayStatus content) {
    this.content = content;
  }
}
