/*
 * Models one repayment state: a canRepay flag, many double amounts, int period numbers and string
 * dates. Its amount fields reuse the names found in LoanDetailEntity.PaymentDetail, and its period
 * fields match those in SettlementEntity. With no setters, values arrive only by reflection during
 * deserialization.
 */
package com.welronix.bpo.service.repayment;

import com.solmero.android.network.Entity;

public class RepaymentEntity implements Entity {

    /**
     * A missing key reads as false, so an incomplete response looks the same as an explicit false.
     */
    private boolean canRepay;

    private double currentTotalAmt;

    private double dueAmount;

    /**
     * A String here, unlike the long dueD in LoanDetailEntity's rows. No parsing happens in this
     * class.
     */
    private String dueD;

    private double fundedAmount;

    private int periodIndex;

    private double prncpAccr;

    private String status;

    private double totalAmountToPay;

    private double totalAmt;

    private double totalFeeAccr;

    private double totalInterest;

    /**
     * The field name is the JSON key, so renaming it changes which key binds and leaves the value
     * at 0.0.
     */
    private double totalManagmentFee;

    private double totalOtherFee;

    private int currentPeriodNumber;

    /**
     * Both overdue bounds default to 0 when absent. Nothing here checks that the start is not
     * above the end.
     */
    private int overDueEndPeriodNumber;

    private int overDueStartPeriodNumber;

    private String paymentDate;

    private int paymentDays;

    private int totalPeriodNumber;

    public boolean isCanRepay() {
        return canRepay;
    }

    public double getCurrentTotalAmt() {
        return currentTotalAmt;
    }

    public double getDueAmount() {
        return dueAmount;
    }

    public String getDueD() {
        return dueD;
    }

    public double getFundedAmount() {
        return fundedAmount;
    }

    public int getPeriodIndex() {
        return periodIndex;
    }

    public double getPrncpAccr() {
        return prncpAccr;
    }

    public String getStatus() {
        return status;
    }

    public double getTotalAmountToPay() {
        return totalAmountToPay;
    }

    public double getTotalAmt() {
        return totalAmt;
    }

    public double getTotalFeeAccr() {
        return totalFeeAccr;
    }

    public double getTotalInterest() {
        return totalInterest;
    }

    public double getTotalManagmentFee() {
        return totalManagmentFee;
    }

    public double getTotalOtherFee() {
        return totalOtherFee;
    }

    public int getCurrentPeriodNumber() {
        return currentPeriodNumber;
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
