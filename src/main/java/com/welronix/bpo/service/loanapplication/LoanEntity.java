package com.welronix.bpo.service.loanapplication;

import com.solmero.android.network.Entity;
import com.welronix.bpo.service.repayment.LoanDetailEntity;

/**
 * One loan application or loan of the borrower, as both the applications and the loans lists
 * return it. withdraw, icon and detail are filled in by the app: withdraw marks an application
 * still being paid out, icon comes from the product list and detail from the loan detail request.
 */
public class LoanEntity implements Entity {

    private long loanId;
    private String status;
    private double appAmount;
    private long applyTime;
    private String productCode;
    private String paymentMethod;

    private boolean withdraw;
    private String icon;
    private LoanDetailEntity detail;

    public long getLoanId() {
        return loanId;
    }

    public String getStatus() {
        return status;
    }

    public double getAppAmount() {
        return appAmount;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public boolean isWithdraw() {
        return withdraw;
    }

    public void setWithdraw(boolean withdraw) {
        this.withdraw = withdraw;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public LoanDetailEntity getDetail() {
        return detail;
    }

    public void setDetail(LoanDetailEntity detail) {
        this.detail = detail;
    }
}
