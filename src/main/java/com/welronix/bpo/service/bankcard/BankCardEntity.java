/*
 * Read-only bank card result holding bankName, code, and two card type fields, one a String and
 * one an int. The fields are private with getters only, so only reflective parsing or this class
 * can fill them.
 */
package com.welronix.bpo.service.bankcard;

import com.solmero.android.network.Entity;

public class BankCardEntity implements Entity {
    private String bankName;
    private String code;
    private String cardType;
    private int cardTp;


    public String getCode() {
        return code;
    }

    public String getBankName() {
        return bankName;
    }

    public int getCardTp() {
        return cardTp;
    }

    public String getCardType() {
        return cardType;
    }
}
