/*
 * Wraps a single double read from JSON, and the setter also lets callers fill it by hand. A
 * missing key leaves 0.0, which cannot be told apart from a real zero value.
 */
package com.welronix.bpo.service.repayment;

import com.solmero.android.network.Entity;

public class BankQuotaEntity implements Entity {

    private double singleTransactionMaxAmount;

    public void setSingleTransactionMaxAmount(double singleTransactionMaxAmount) {
        this.singleTransactionMaxAmount = singleTransactionMaxAmount;
    }

    public double getSingleTransactionMaxAmount() {
        return singleTransactionMaxAmount;
    }
}
