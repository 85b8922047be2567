/*
 * Counts of recent loans and repayments plus a total amount. Unlike most entities here it has
 * setters, so callers can build or adjust an instance in code.
 */
package com.welronix.bpo.service.borrowerinfo;

import com.solmero.android.network.Entity;

public class RecentPaymentEntity implements Entity {
    private int recentLoanCount;
    private int recentRepayCount;
    /**
     * A double, so money sums carry binary rounding.
     */
    private double totalAmount;

    public int getRecentLoanCount() {
        return recentLoanCount;
    }

    public void setRecentLoanCount(int recentLoanCount) {
        this.recentLoanCount = recentLoanCount;
    }

    public int getRecentRepayCount() {
        return recentRepayCount;
    }

    public void setRecentRepayCount(int recentRepayCount) {
        this.recentRepayCount = recentRepayCount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
