/*
 * Holds one double balance from JSON. If the key is absent, it reads as 0.0.
 */
package com.welronix.bpo.service.repayment;

import com.solmero.android.network.Entity;

public class CashRewardsEntity implements Entity {

    private double balance;

    public double getBalance() {
        return balance;
    }
}
