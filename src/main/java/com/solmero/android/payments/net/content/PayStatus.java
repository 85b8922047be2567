/*
 * Holds the transaction status returned by PaymentsRequest.checkTransStatus. Unlike the other
 * replies it has setters for transId, status and couponId, so callers can build or adjust an
 * instance themselves; transactionStatus is only set from the reply.
 */
package com.solmero.android.payments.net.content;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PayStatus implements Entity {

  private static final long serialVersionUID = 1L;

  @JsonProperty
  private String couponId;

  @JsonProperty
  private String transId;

  @JsonProperty
  private String transactionStatus;

  @JsonProperty
  private String status;

  public String getStatus() {
    return status;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getTransactionStatus() {
    return transactionStatus;
  }

  public void setCouponId(String couponId) {
    this.couponId = couponId;
  }
}
