/*
 * Read-only record of a bound bank card: account number, bank and branch, holder names and idNo,
 * city, state, verify and financial institution strings. All fields are private with getters only,
 * so callers cannot change an instance; a reflective parser fills it.
 */
package com.welronix.bpo.service.bankcard;

import com.solmero.android.network.Entity;

public class BankCardsInfoEntity implements Entity {

    /**
     * aid and id are primitive ints, so if the payload leaves them out they keep Java's default of
     * 0 rather than null.
     */
    private int aid;
    private String bankAccountNumber;
    private String bankName;
    private String branch;
    private String city;
    private int id;
    private String idNo;
    private String name;
    private String state;
    private String tenant;
    private String type;
    private String userName;
    private String verify;
    private String financialInstitution;

    public int getAid() {
        return aid;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBranch() {
        return branch;
    }

    public String getCity() {
        return city;
    }

    public int getId() {
        return id;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getTenant() {
        return tenant;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getVerify() {
        return verify;
    }

    public String getFinancialInstitution() {
        return financialInstitution;
    }
}
