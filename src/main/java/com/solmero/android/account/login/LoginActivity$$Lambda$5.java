package com.solmero.android.account.login;

import io.reactivex.functions.Consumer;

final class LoginActivity$$Lambda$5 implements Consumer {
  private final LoginActivity activity;

  private LoginActivity$$Lambda$5(LoginActivity loginActivity) {
    this.activity = loginActivity;
  }

  public static Consumer create(LoginActivity loginActivity) {
    return new LoginActivity$$Lambda$5(loginActivity);
  }

  /**
   * Error consumer. The cast holds because only Throwables reach an error callback.
   */
  public void accept(Object obj) {
    this.activity.onLoginError((Throwable) obj);
  }
}
