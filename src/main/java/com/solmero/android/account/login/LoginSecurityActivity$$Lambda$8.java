package com.solmero.android.account.login;

import io.reactivex.functions.Consumer;

/**
 * Raw Consumer: each item is cast to String and passed with the activity to the static handler, so
 * an item of any other type fails the cast.
 */
final class LoginSecurityActivity$$Lambda$8 implements Consumer {
    private final LoginSecurityActivity arg$1;

    private LoginSecurityActivity$$Lambda$8(LoginSecurityActivity loginSecurityActivity) {
        this.arg$1 = loginSecurityActivity;
    }

    public static Consumer get$Lambda(LoginSecurityActivity loginSecurityActivity) {
        return new LoginSecurityActivity$$Lambda$8(loginSecurityActivity);
    }

    @Override
    public void accept(Object obj) throws Exception {
        LoginSecurityActivity.lambda$verifyPhoneCode$20$LoginSecurityActivity(this.arg$1, (String) obj);
    }
}
