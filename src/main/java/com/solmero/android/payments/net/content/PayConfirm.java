/*
 * Holds the reply to PaymentsRequest.payConfirm: the transaction id, a response status and a
 * nested PayParams with an order status and message. This PayParams is a separate type from
 * Prepay.PayParams, so code using both must qualify each by its outer class.
 */
package com.solmero.android.payments.net.content;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PayConfirm implements Entity{

  private static final long serialVersionUID = 1L;

  @JsonProperty
  private String transactionId;

  @JsonProperty
  private String responseStatus;

  @JsonProperty
  private PayParams payParams;

  public String getTransactionId() {
    return transactionId;
  }

  public String getResponseStatus() {
    return responseStatus;
  }

  public PayParams getPayParams() {
    return payParams;
  }

  public static class PayParams implements Entity {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String orderStatus;

    @JsonProperty
    private String message;

    public String getOrderStatus() {
      return orderStatus;
    }

    public String getMessage() {
      return message;
    }
  }
}
