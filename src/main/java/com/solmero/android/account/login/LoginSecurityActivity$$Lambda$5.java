package com.solmero.android.account.login;

import com.solmero.android.account.entity.GeeTestEntity;

import io.reactivex.functions.Consumer;

/**
 * Raw Consumer: each item is cast to GeeTestEntity before being handed on with the activity, so an
 * item of any other type fails with ClassCastException.
 */
final class LoginSecurityActivity$$Lambda$5 implements Consumer {
    private final LoginSecurityActivity arg$1;

    private LoginSecurityActivity$$Lambda$5(LoginSecurityActivity loginSecurityActivity) {
        this.arg$1 = loginSecurityActivity;
    }

    public static Consumer get$Lambda(LoginSecurityActivity loginSecurityActivity) {
        return new LoginSecurityActivity$$Lambda$5(loginSecurityActivity);
    }

    @Override
    public void accept(Object obj) throws Exception {
        LoginSecurityActivity.lambda$civStartVerify$14$LoginSecurityActivity(this.arg$1, (GeeTestEntity) obj);
    }
}
