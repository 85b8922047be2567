/*
 * Models the account-list reply: an Accounts wrapper holds a list of Account entries, and each
 * Account carries card, holder and limit details plus a list of Bindings for its payment channels.
 * All three types expose getters only, so their values are exactly what was deserialized.
 * BankInfoActivity reads an Account back from an Intent extra with getSerializableExtra, which is
 * why each type declares its own serialVersionUID.
 */
package com.solmero.android.payments.net.content;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Accounts implements Entity {

  private static final long serialVersionUID = 1L;

  /**
   * No initializer, so this stays null when the reply omits the field, and getAccountList returns
   * that null.
   */
  @JsonProperty
  private List<Account> accountList;

  public List<Account> getAccountList() {
    return accountList;
  }

  /**
   * Per-channel record inside an Account, with a selected flag and code, message and status texts
   * taken straight from the reply.
   */
  public static class Bindings implements Entity {

    private static final long serialVersionUID = 1L;

    private long accountId;
    private String paymentChannel;
    private boolean selected;
    private String code;
    private String message;
    private String status;

    public long getAccountId() {
      return accountId;
    }

    public String getCode() {
      return code;
    }

    public String getMessage() {
      return message;
    }

    public String getPaymentChannel() {
      return paymentChannel;
    }

    public String getStatus() {
      return status;
    }

    public boolean isSelected() {
      return selected;
    }
  }

  public static class Account implements Entity {

    private static final long serialVersionUID = 1L;

    private long id;
    private String verify;
    private String type;
    private String userName;
    private String bankAccountNumber;
    private String idNo;
    private String reservedPhone;
    private String bankName;
    /**
     * Limits here are doubles, unlike the int amounts in BankAmountLimit.Data.
     */
    private double singleMaxLimit;
    private double dailyLimit;

    /**
     * Serialized with the Account when it travels as an Intent extra, so Bindings must stay
     * serializable too.
     */
    private List<Bindings> bindings;

    public long getId() {
      return id;
    }

    public String getType() {
      return type;
    }

    public String getVerify() {
      return verify;
    }

    public String getUserName() {
      return userName;
    }

    public String getBankAccountNumber() {
      return bankAccountNumber;
    }

    public String getIdNo() {
      return idNo;
    }

    public String getReservedPhone() {
      return reservedPhone;
    }

    public String getBankName() {
      return bankName;
    }

    public double getSingleMaxLimit() {
      return singleMaxLimit;
    }

    public double getDailyLimit() {
      return dailyLimit;
    }

    public List<Bindings> getBindings() {
      return bindings;
    }
  }
}
