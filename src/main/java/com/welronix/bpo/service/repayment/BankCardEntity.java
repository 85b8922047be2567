/*
 * Models one bank card record: account, holder and institution strings, two long identifiers, and
 * a list of Binding entries. Each Binding links the card to a payment channel through an account
 * id, a status and a selected flag. The fields have no setters and are written only by reflection
 * during JSON deserialization. getBindings returns the stored list itself, not a copy, so changes
 * made through it alter this entity.
 */
package com.welronix.bpo.service.repayment;

import com.solmero.android.network.Entity;

import java.util.List;

public class BankCardEntity implements Entity {

    private long aid;

    private String bankAccountNumber;

    private String bankName;

    /**
     * Null when the key is absent. An empty JSON array gives an empty list instead.
     */
    private List<Binding> bindings;

    private String branch;

    private String city;

    private String financialInstitution;

    private long id;

    private String idNo;

    private String name;

    private String state;

    private String tenant;

    private String type;

    private String userName;

    private String verify;

    public long getAid() {
        return this.aid;
    }

    public String getBankAccountNumber() {
        return this.bankAccountNumber;
    }

    public String getBankName() {
        return this.bankName;
    }

    public List<Binding> getBindings() {
        return this.bindings;
    }

    public String getBranch() {
        return this.branch;
    }

    public String getCity() {
        return this.city;
    }

    public long getId() {
        return this.id;
    }

    public String getIdNo() {
        return this.idNo;
    }

    public String getName() {
        return this.name;
    }

    public String getState() {
        return this.state;
    }

    public String getTenant() {
        return this.tenant;
    }

    public String getType() {
        return this.type;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getVerify() {
        return this.verify;
    }

    public String getFinancialInstitution() {
        return this.financialInstitution;
    }

    /**
     * Final, so it cannot be subclassed. A missing selected key reads as false, and a missing
     * accountId reads as 0.
     */
    public static final class Binding implements Entity {

        private long accountId;

        private String paymentChannel;

        private boolean selected;

        private String status;

        public long getAccountId() {
            return this.accountId;
        }

        public String getPaymentChannel() {
            return this.paymentChannel;
        }

        public boolean isSelected() {
            return this.selected;
        }

        public String getStatus() {
            return this.status;
        }
    }
}
