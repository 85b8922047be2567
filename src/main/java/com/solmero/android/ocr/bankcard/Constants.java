/*
 * Declares no members beyond a public no-argument constructor.
 */
package com.solmero.android.ocr.bankcard;

public class Constants {
  public Constants() {
  }
}
