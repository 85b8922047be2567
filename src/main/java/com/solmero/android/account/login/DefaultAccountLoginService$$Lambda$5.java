package com.solmero.android.account.login;

import com.solmero.android.account.login.internal.LoginRequest;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.functions.Function;

final class DefaultAccountLoginService$$Lambda$5 implements Function {
  private LoginRequest loginRequest;
  private String api;

  @Override
  public Object apply(Object obj) throws Exception {
    // Passes the stored request and API path, together with each incoming wrapper, to
    // ssoSecurityCheck.
    return DefaultAccountLoginService.ssoSecurityCheck(this.loginRequest, this.api, (ContentWrapper) obj);
  }
}
