/*
 * Repayment summary for a loan: last repayment time, monthly amount, number of periods, and totals
 * for amount, interest, management fee and principal, plus risk and origFee figures, all
 * read-only.
 */
package com.welronix.bpo.service.borrowerinfo;

import com.solmero.android.network.Entity;

@SuppressWarnings("unused")
public class PaymentSummaryEntity implements Entity {
    private long lastRepaymentDate;
    private double monthlyRepaymentAmount;
    /**
     * totalAmount is taken as sent. Nothing here checks it against the period count, the monthly
     * amount or the other totals.
     */
    private int periodNumber;
    private double totalAmount;
    private double totalInterest;
    private double totalManagementFee;
    private double totalPrincipal;
    private double risk;
    private double origFee;

    public PaymentSummaryEntity() {
    }

    public long getLastRepaymentDate() {
        return lastRepaymentDate;
    }

    public double getMonthlyRepaymentAmount() {
        return monthlyRepaymentAmount;
    }

    public int getPeriodNumber() {
        return periodNumber;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getTotalInterest() {
        return totalInterest;
    }

    public double getTotalManagementFee() {
        return totalManagementFee;
    }

    public double getTotalPrincipal() {
        return totalPrincipal;
    }

    public double getRisk() {
        return risk;
    }

    public double getOrigFee() {
        return origFee;
    }
}
