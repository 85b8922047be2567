/*
 * Read-only holder for a bank card's number, name, bank acronym, bank name, issuing bank, card
 * type and a version number, typed as an Entity for the network layer.
 */
package com.welronix.bpo.ui.bankcard;

import com.solmero.android.network.Entity;

/**
 * 银行卡信息
 */
public class CreditCardEntity implements Entity {

    /**
     * With no setters or constructor, these fields hold values only when something writes them
     * directly; otherwise the strings stay null and version stays 0.
     */
    private String bankCardNo;

    private int version;

    public int getVersion() {
        return version;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankCardName() {
        return bankCardName;
    }

    public String getBankAcronym() {
        return bankAcronym;
    }

    public String getBankName() {
        return bankName;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public String getBankCardType() {
        return bankCardType;
    }

    private String bankCardName;

    private String bankAcronym;

    private String bankName;

    private String issuingBank;

    private String bankCardType;
}
