/*
 * Launches the bank card scanning activity for a result from an activity or fragment, and reads a
 * BankCardDto back from the result Intent's "extra_bank_card" extra.
 */
package com.solmero.android.ocr.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public class BankCardDetectHelper {
  public static BankCardDetectHelper create() {
    return new BankCardDetectHelper();
  }

  public static BankCardDto parseBankCard(Intent data) {
    // Returns null when the extra is absent; a null Intent throws NullPointerException.
    return data.getParcelableExtra("extra_bank_card");
  }

  private BankCardDetectHelper() {}

  public void start(@NonNull Activity activity, int requestCode) {
    activity.startActivityForResult(
        new Intent(activity, BankCardDetectActivity.class),
        requestCode);
  }

  public void start(@NonNull Fragment fragment, int requestCode) {
    fragment.startActivityForResult(
        new Intent(fragment.getActivity(), BankCardDetectActivity.class),
        requestCode);
  }
}
