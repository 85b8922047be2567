/*
 * Read-only card lookup result with cardBin, bankNm, cardNm, cardKind, cardTp,
 * financialInstitution and financialNm, read through getters only.
 */
package com.welronix.bpo.service.bankcard;

import com.solmero.android.network.Entity;

public class CardInfoEntity implements Entity {

    /**
     * id is a double, so callers comparing it with int ids must convert. Whole numbers stay exact
     * only up to 2^53.
     */
    private double id;
    private String cardBin;
    private String bankNm;
    private String cardNm;
    private String cardKind;
    private int cardTp;
    private String financialInstitution;
    private String financialNm;

    public double getId() {
        return id;
    }

    public String getCardBin() {
        return cardBin;
    }

    public String getBankNm() {
        return bankNm;
    }

    public String getCardNm() {
        return cardNm;
    }

    public String getCardKind() {
        return cardKind;
    }

    public int getCardTp() {
        return cardTp;
    }

    public String getFinancialInstitution() {
        return financialInstitution;
    }

    public String getFinancialNm() {
        return financialNm;
    }
}
