package com.solmero.android.account.login;

import io.reactivex.functions.Consumer;

final class LoginActivity$$Lambda$8 implements Consumer {
  private final LoginActivity activity;

  private LoginActivity$$Lambda$8(LoginActivity loginActivity) {
    this.activity = loginActivity;
  }

  public static Consumer create(LoginActivity loginActivity) {
    return new LoginActivity$$Lambda$8(loginActivity);
  }

  /**
   * Hands the token string to the activity. It is declared to throw, so a failure inside
   * onAccessTokenFetched reaches RxJava's error handling.
   */
  public void accept(Object obj) throws Exception {
    this.activity.onAccessTokenFetched((String) obj);
  }
}
