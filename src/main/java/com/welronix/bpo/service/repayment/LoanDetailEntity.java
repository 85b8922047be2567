/*
 * Models one loan's detail: scalar amounts, counts and long time values at the top level, plus two
 * nested lists of PaymentPlan rows and PaymentDetail rows. Both row types carry periodIndex and
 * dueD, but this class neither sorts nor matches them, so any pairing by period is left to the
 * caller. Every field is private with only a getter, so values come solely from deserialization by
 * reflection. Missing numeric keys read as 0 or 0.0, and missing strings and lists read as null.
 */
package com.welronix.bpo.service.repayment;

import com.solmero.android.network.Entity;

import java.util.List;

public class LoanDetailEntity implements Entity {

    private long applyTime;
    
    private long borrowerId;
    
    /**
     * Defaults to 0 when absent. Nothing here checks it against totalPeriodNumber, so a value
     * above the total passes through unchanged.
     */
    private int currentPeriodNumber;
    
    private double installmentAmount;
    
    private double approvedAmount;
    
    private long loanId;
    
    private String loanStatus;
    
    private double outstandingAmount;
    
    private double paidAmount;

    /**
     * The getter hands back this list itself, so sorting or editing it in place changes what every
     * holder of this entity sees.
     */
    private List<PaymentDetail> paymentDetails;
    
    private List<PaymentPlan> paymentPlans;

    private String productCode;

    private double serviceCharge;

    private double totalAmount;
    
    private int totalPeriodNumber;
    
    private long startDate;


    public long getApplyTime() {
        return applyTime;
    }

    public long getBorrowerId() {
        return borrowerId;
    }

    public int getCurrentPeriodNumber() {
        return currentPeriodNumber;
    }

    public double getInstallmentAmount() {
        return installmentAmount;
    }

    public double getApprovedAmount() {
        return approvedAmount;
    }

    public long getLoanId() {
        return loanId;
    }

    public String getLoanStatus() {
        return loanStatus;
    }

    public double getOutstandingAmount() {
        return outstandingAmount;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public List<PaymentDetail> getPaymentDetails() {
        return paymentDetails;
    }

    public List<PaymentPlan> getPaymentPlans() {
        return paymentPlans;
    }

    public String getProductCode() {
        return productCode;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public int getTotalPeriodNumber() {
        return totalPeriodNumber;
    }

    public long getStartDate() { return startDate;}

    /**
     * One row of the paymentPlans list. Its totalAmount is separate from the outer class's
     * totalAmount, and nothing here sums interest, managementFee and principal into it.
     */
    public static class PaymentPlan implements Entity {

        private long dueD;

        private double interest;

        private double managementFee;

        private int periodIndex;

        private double principal;

        private double totalAmount;

        public long getDueD() {
            return dueD;
        }

        public double getInterest() {
            return interest;
        }

        public double getManagementFee() {
            return managementFee;
        }

        public int getPeriodIndex() {
            return periodIndex;
        }

        public double getPrincipal() {
            return principal;
        }

        public double getTotalAmount() {
            return totalAmount;
        }
    }

    /**
     * One row of the paymentDetails list. Its field names match those in RepaymentEntity, yet here
     * dueD is a long while RepaymentEntity's dueD is a String, so values cannot be copied across
     * without conversion.
     */
    public static class PaymentDetail implements Entity {

        private double currentTotalAmt;

        private long dueD;

        private int periodIndex;

        private double prncpAccr;

        private String status;

        private double totalAmt;

        private double totalFeeAccr;

        private double totalInterest;

        private double totalManagmentFee;

        private double totalOtherFee;

        public double getCurrentTotalAmt() {
            return currentTotalAmt;
        }

        public long getDueD() {
            return dueD;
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
    }

}
