package com.solmero.android.account.login;

import android.view.KeyEvent;
import android.widget.TextView;

final class LoginActivity$$Lambda$3 implements TextView.OnEditorActionListener {
  private final LoginActivity activity;

  private LoginActivity$$Lambda$3(LoginActivity loginActivity) {
    this.activity = loginActivity;
  }

  public static TextView.OnEditorActionListener create(LoginActivity loginActivity) {
    return new LoginActivity$$Lambda$3(loginActivity);
  }

  /**
   * The return value tells the TextView whether the password field's editor action was consumed,
   * as decided by handlePasswordEditorAction.
   */
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    return LoginActivity.handlePasswordEditorAction(this.activity, textView, i, keyEvent);
  }
}
