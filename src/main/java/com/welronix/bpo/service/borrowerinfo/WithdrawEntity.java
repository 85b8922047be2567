/*
 * Read-only withdrawal details: appAmount as a double, and loanMaturity, paymentMethod and
 * productCode as strings. loanMaturity is text, so callers must parse it before any arithmetic.
 */
package com.welronix.bpo.service.borrowerinfo;

import com.solmero.android.network.Entity;

public class WithdrawEntity implements Entity {
    private double appAmount;
    private String loanMaturity;
    private String paymentMethod;
    private String productCode;

    public double getAppAmount() {
        return appAmount;
    }

    public String getLoanMaturity() {
        return loanMaturity;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getProductCode() {
        return productCode;
    }
}
