package com.welronix.bpo.ui.drpay;

import com.solmero.android.network.Entity;

/**
 * The app's reading of the payments library's result: JSON in the "RESPONSE" extra of the
 * "LBPAY_ACTION" intent.
 */
public class PayResult implements Entity {

    private String action;

    private String status;

    private PayStatus content;

    public String getAction() {
        return action;
    }

    public String getStatus() {
        return status;
    }

    public PayStatus getContent() {
        return content;
    }
}
