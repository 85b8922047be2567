/*
 * Models a settlement breakdown: double fee, interest and principal amounts, the total to pay, int
 * period counters and two date strings. It shares its period and date fields with RepaymentEntity
 * but is a separate type with no common base, so code handling both must read each one. Values
 * come only from JSON through reflection, as there are no setters.
 */
package com.welronix.bpo.service.repayment;

import com.solmero.android.network.Entity;

public class SettlementEntity implements Entity{

    private double accrueInterest;

    private double collectionFee;

    private double dueAmount;

    private double fundedAmount;

    private double intBal;

    private double lateFee;

    private double monthlyManageFee;

    private double operationFee;

    private double outPrincipal;

    private int overduePeriods;

    /**
     * payDate and paymentDate are separate string keys. Each is bound on its own, so either may be
     * null while the other is set.
     */
    private String payDate;

    private double penaltyFee;

    private double refundableManageFee;

    private double refundableRiskFee;

    /**
     * Stored as sent. This class does not add up the fee and principal fields to produce it.
     */
    private double totalAmountToPay;

    private int currentPeriodNumber;

    /**
     * A double, unlike the int period fields around it, so a fractional JSON value such as 2.5
     * keeps its fraction here.
     */
    private double outPrincipalPeriods;

    private int overDueEndPeriodNumber;

    private int overDueStartPeriodNumber;

    private String paymentDate;

    private int paymentDays;

    private int totalPeriodNumber;

    public double getAccrueInterest() {
        return accrueInterest;
    }

    public double getCollectionFee() {
        return collectionFee;
    }

    public double getDueAmount() {
        return dueAmount;
    }

    public double getFundedAmount() {
        return fundedAmount;
    }

    public double getIntBal() {
        return intBal;
    }

    public double getLateFee() {
        return lateFee;
    }

    public double getMonthlyManageFee() {
        return monthlyManageFee;
    }

    public double getOperationFee() {
        return operationFee;
    }

    public double getOutPrincipal() {
        return outPrincipal;
    }

    public int getOverduePeriods() {
        return overduePeriods;
    }

    public String getPayDate() {
        return payDate;
    }

    public double getPenaltyFee() {
        return penaltyFee;
    }

    public double getRefundableManageFee() {
        return refundableManageFee;
    }

    public double getRefundableRiskFee() {
        return refundableRiskFee;
    }

    public double getTotalAmountToPay() {
        return totalAmountToPay;
    }

    public int getCurrentPeriodNumber() {
        return currentPeriodNumber;
    }

    public double getOutPrincipalPeriods() {
        return outPrincipalPeriods;
    }

    public int getOverDueEndPeriodNumber() {
        return overDueEndPeriodNumber;
    }

    public int getOverDueStartPeriodNumber() {
        return overDueStartPeriodNumber;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public int getPaymentDays() {
        return paymentDays;
    }

    public int getTotalPeriodNumber() {
        return totalPeriodNumber;
    }
}
