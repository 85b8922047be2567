package com.solmero.android.account.login;

import android.view.KeyEvent;
import android.widget.TextView;

final class LoginActivity$$Lambda$2 implements TextView.OnEditorActionListener {
  private final LoginActivity activity;

  private LoginActivity$$Lambda$2(LoginActivity loginActivity) {
    this.activity = loginActivity;
  }

  public static TextView.OnEditorActionListener create(LoginActivity loginActivity) {
    return new LoginActivity$$Lambda$2(loginActivity);
  }

  /**
   * The return value tells the TextView whether the account field's editor action was consumed, as
   * decided by handleAccountEditorAction.
   */
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    return LoginActivity.handleAccountEditorAction(this.activity, textView, i, keyEvent);
  }
}
