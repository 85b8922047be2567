/*
 * Carries a status string and a double amount from JSON. Absent keys leave null and 0.0.
 */
package com.welronix.bpo.service.repayment;

import com.solmero.android.network.Entity;

public class LoanEntity implements Entity {

    private String status;
    private double rechargeAmount;

    public String getStatus() {
        return status;
    }

    public double getRechargeAmount() {
        return rechargeAmount;
    }
}
