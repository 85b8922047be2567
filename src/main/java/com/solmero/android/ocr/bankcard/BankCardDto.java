/*
 * Carries one scanned bank card's bank name, card number, validity date and file path as a
 * Parcelable, so it can travel in an Intent extra.
 */
package com.solmero.android.ocr.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardDto implements Parcelable {
  private String bankName;
  private String cardNumber;
  private String validDate;
  private String filepath;

  /**
   * Argument order is bankName, cardNumber, filepath, validDate, which differs from the parcel
   * order; swapping the last two arguments compiles but silently exchanges the values.
   */
  public BankCardDto(String bankName, String cardNumber, String filepath, String validDate) {
    this.bankName = bankName;
    this.cardNumber = cardNumber;
    this.filepath = filepath;
    this.validDate = validDate;
  }

  public String getBankName() {
    return bankName;
  }

  public String getCardNumber() {
    return cardNumber;
  }

  public String getFilepath() {
    return filepath;
  }

  public String getValidDate() {
    return validDate;
  }

  @Override
  public String toString() {
    // For an instance from the no-argument constructor this gives "{ bankcard: { bankName: null,
    // cardNumber: null, filepath: null, validDate: null } }".
    StringBuilder builder = new StringBuilder("{ bankcard: { ");
    builder.append("bankName: ").append(bankName).append(", ")
        .append("cardNumber: ").append(cardNumber).append(", ")
        .append("filepath: ").append(filepath).append(", ")
        .append("validDate: ").append(validDate).append(" }")
        .append(" }");
    return builder.toString();
  }


  /**
   * Rebuilds instances through the protected Parcel constructor; newArray returns an array whose
   * slots are all null.
   */
  public static final Creator<BankCardDto> CREATOR = new Creator<BankCardDto>() {
    @Override public BankCardDto createFromParcel(Parcel source) {
      return read(source);
    }

    @Override public BankCardDto[] newArray(int size) {
      return createArray(size);
    }

    public BankCardDto read(Parcel source) {
      return new BankCardDto(source);
    }

    public BankCardDto[] createArray(int size) {
      return new BankCardDto[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes validDate before filepath; the Parcel constructor must read the four strings in exactly
   * this order, or the fields shift.
   */
  @Override public void writeToParcel(Parcel dest, int parcelableFlags) {
    dest.writeString(this.bankName);
    dest.writeString(this.cardNumber);
    dest.writeString(this.validDate);
    dest.writeString(this.filepath);
  }

  /**
   * Leaves all four fields null.
   */
  public BankCardDto() {}

  protected BankCardDto(Parcel in) {
    this.bankName = in.readString();
    this.cardNumber = in.readString();
    this.validDate = in.readString();
    this.filepath = in.readString();
  }
}
