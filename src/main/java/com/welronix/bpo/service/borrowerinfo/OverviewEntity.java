/*
 * Summary of a borrower's state: loan status and credit evaluation status strings, checking
 * progress as a float, several quota figures and a count of loanable products, all read through
 * getters.
 */
package com.welronix.bpo.service.borrowerinfo;

import com.solmero.android.network.Entity;

@SuppressWarnings("unused")
public class OverviewEntity implements Entity {
    /**
     * Kept as a String. BorrowerLoanStatusType has constants with the same text, so a caller can
     * map it with valueOf. That call throws for null or for any value outside those five.
     */
    private String borrowerLoanStatus;
    private float checkingProgress;
    private String creditEvaluationStatus;

    private double loanRiverQuota;
    private double loanRiverLeftQuota;
    private double checkingItemQuota;
    private double alternativeQuota;

    private int loanableProductNumber;

    public OverviewEntity() {
    }

    public String getBorrowerLoanStatus() {
        return borrowerLoanStatus;
    }

    public float getCheckingProgress() {
        return checkingProgress;
    }

    public String getCreditEvaluationStatus() {
        return creditEvaluationStatus;
    }

    public double getLoanRiverLeftQuota() {
        return loanRiverLeftQuota;
    }

    public double getLoanRiverQuota() {
        return loanRiverQuota;
    }

    public int getLoanableProductNumber() {
        return loanableProductNumber;
    }

    public double getCheckingItemQuota() {
        return checkingItemQuota;
    }

    public double getAlternativeQuota() {
        return alternativeQuota;
    }
}
