package com.solmero.android.account.login;

import com.solmero.android.network.EmptyEntity;

import io.reactivex.functions.Consumer;

final class LoginActivity$$Lambda$6 implements Consumer {
  private final LoginActivity activity;

  private LoginActivity$$Lambda$6(LoginActivity loginActivity) {
    this.activity = loginActivity;
  }

  public static Consumer create(LoginActivity loginActivity) {
    return new LoginActivity$$Lambda$6(loginActivity);
  }

  /**
   * Casts to EmptyEntity, so this must only receive EmptyEntity values. Anything else raises
   * ClassCastException.
   */
  public void accept(Object obj) {
    this.activity.onLoginSuccess((EmptyEntity) obj);
  }
}
