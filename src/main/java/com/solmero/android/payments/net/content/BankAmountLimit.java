/*
 * Holds one page of per-bank transaction limits returned by PaymentsRequest.bankAmountLimit, as a
 * list of Data rows each giving a bank name, a status and single, daily and monthly maximum
 * amounts as ints.
 */
package com.solmero.android.payments.net.content;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class BankAmountLimit implements Entity {

  /**
   * Null when the reply has no data field.
   */
  @JsonProperty
  private List<Data> data;

  public List<Data> getData() {
    return data;
  }

  public static class Data implements Entity {

    private static final long serialVersionUID = 1L;

    @JsonProperty
    private int maxSingleAmount;

    @JsonProperty
    private int maxMonthAmount;

    @JsonProperty
    private int maxDayAmount;

    @JsonProperty
    private String bankName;

    @JsonProperty
    private String status;

    public int getMaxSingleAmount() {
      return maxSingleAmount;
    }

    public int getMaxMonthAmount() {
      return maxMonthAmount;
    }

    public int getMaxDayAmount() {
      return maxDayAmount;
    }

    public String getBankName() {
      return bankName;
    }

    public String getStatus() {
      return status;
    }
  }
}
