/*
 * Holds the bank details that PaymentsRequest.bankNameByCardBins returns for a card number: the
 * number echoed back, the bank's name and acronym, the card's name and type, and the issuing bank,
 * all strings set only by deserialization.
 */
package com.solmero.android.payments.net.content;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CardBinInfo implements Entity {

  private static final long serialVersionUID = 1L;

  @JsonProperty
  private String bankCardNo;

  @JsonProperty
  private String bankAcronym;

  @JsonProperty
  private String bankName;

  @JsonProperty
  private String bankCardName;

  @JsonProperty
  private String issuingBank;

  @JsonProperty
  private String bankCardType;

  public String getBankAcronym() {
    return bankAcronym;
  }

  public String getBankCardName() {
    return bankCardName;
  }

  public String getBankCardNo() {
    return bankCardNo;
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
}
