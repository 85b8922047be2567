package com.welronix.bpo.ui.drpay;

import com.solmero.android.network.Entity;

/**
 * Outcome of one payment: status SUCCEED / FAILED, and transactionStatus EXECUTED once the money
 * has moved.
 */
public class PayStatus implements Entity {

    private String status;

    private String transactionStatus;

    private String transId;

    private String couponId;

    public String getStatus() {
        return status;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getTransId() {
        return transId;
    }

    public String getCouponId() {
        return couponId;
    }
}
