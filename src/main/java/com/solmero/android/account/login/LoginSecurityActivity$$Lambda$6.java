package com.solmero.android.account.login;

import com.solmero.android.account.login.internal.LoginSmsEntity;

import io.reactivex.functions.Consumer;

/**
 * Raw Consumer: each item is cast to LoginSmsEntity before being handed on with the activity, so
 * an item of any other type fails with ClassCastException.
 */
final class LoginSecurityActivity$$Lambda$6 implements Consumer {
    private final LoginSecurityActivity arg$1;

    private LoginSecurityActivity$$Lambda$6(LoginSecurityActivity loginSecurityActivity) {
        this.arg$1 = loginSecurityActivity;
    }

    public static Consumer get$Lambda(LoginSecurityActivity loginSecurityActivity) {
        return new LoginSecurityActivity$$Lambda$6(loginSecurityActivity);
    }

    @Override
    public void accept(Object obj) throws Exception {
        LoginSecurityActivity.lambda$civStartVerify$15$LoginSecurityActivity(this.arg$1, (LoginSmsEntity) obj);
    }
}
