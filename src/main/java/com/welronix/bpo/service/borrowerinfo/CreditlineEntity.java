/*
 * Describes one credit line: institution and product identifiers; total, left and withdraw quotas;
 * evaluation and line status strings; and effective, expire and application times held as long
 * values. Only productName and icon have setters, and every other field is read through a getter.
 * ProductLimitBo nests the minimum, unit and payment method list for the product.
 */
package com.welronix.bpo.service.borrowerinfo;

import com.solmero.android.network.Entity;

import java.util.List;

@SuppressWarnings("unused")
public class CreditlineEntity implements Entity {

    private String institution;
    private String appId;
    private String productName;
    /**
     * Marked transient, so any serializer that honors the modifier, Java serialization among them,
     * neither writes nor reads it. Set it with setIcon.
     */
    private transient String icon;
    private String productCode;
    private double quota;
    private double leftQuota;
    private double withdrawQuota;
    private String creditEvaluationStatus;
    private long effectiveDate;
    private long expireDate;
    private String creditLineStatus;
    private ProductLimitBo productLimitBo;
    private long appDate;

    public CreditlineEntity() {
    }

    public String getInstitution() {
        return institution;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getQuota() {
        return quota;
    }

    public double getLeftQuota() {
        return leftQuota;
    }

    public double getWithdrawQuota() {
        return withdrawQuota;
    }

    public long getEffectiveDate() {
        return effectiveDate;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public long getAppDate() {
        return appDate;
    }

    public String getAppId() {
        return appId;
    }

    public String getCreditEvaluationStatus() {
        return creditEvaluationStatus;
    }

    public String getCreditLineStatus() {
        return creditLineStatus;
    }

    public ProductLimitBo getProductLimitBo() {
        return productLimitBo;
    }

    public static class ProductLimitBo implements Entity {
        /**
         * minimum and unit are longs while the quotas are doubles. Comparing a double amount with
         * them promotes the long to double, so whole values compare exactly only up to 2^53.
         */
        private long minimum;
        private long unit;
        private List<String> paymentMethodList;


        public long getMinimum() {
            return minimum;
        }


        public long getUnit() {
            return unit;
        }


        public List<String> getPaymentMethodList() {
            return paymentMethodList;
        }
    }
}
