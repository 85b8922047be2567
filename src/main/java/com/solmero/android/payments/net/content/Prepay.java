/*
 * Holds the reply to PaymentsRequest.prepay: a transaction id, the payment channel, a response
 * status and a nested PayParams. PayParams carries an order status, a params string, a url and a
 * message with getters, all filled by Jackson from @JsonProperty fields.
 */
package com.solmero.android.payments.net.content;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Prepay implements Entity {

  private static final long serialVersionUID = 1L;

  @JsonProperty
  private String transactionId;

  @JsonProperty
  private String paymentChannel;

  @JsonProperty
  private String responseStatus;

  @JsonProperty
  private PayParams payParams;

  public String getPaymentChannel() {
    return paymentChannel;
  }

  public String getResponseStatus() {
    return responseStatus;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public PayParams getPayParams() {
    return payParams;
  }

  public static class PayParams implements Entity {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String orderStatus;

    /**
     * Kept as one opaque string rather than parsed into separate fields.
     */
    @JsonProperty
    private String params;

    @JsonProperty
    private String url;

    @JsonProperty
    private String code;

    @JsonProperty
    private String message;

    public String getMessage() {
      return message;
    }

    public String getOrderStatus() {
      return orderStatus;
    }

    public String getParams() {
      return params;
    }

    public String getUrl() {
      return url;
    }
  }
}
