package com.solmero.android.account.login;

import io.reactivex.functions.Consumer;

/**
 * Raw Consumer: each item is cast to Throwable and passed with the activity to the static handler,
 * so it only fits an error path.
 */
final class LoginSecurityActivity$$Lambda$9 implements Consumer {
    private final LoginSecurityActivity arg$1;

    private LoginSecurityActivity$$Lambda$9(LoginSecurityActivity loginSecurityActivity) {
        this.arg$1 = loginSecurityActivity;
    }

    public static Consumer get$Lambda(LoginSecurityActivity loginSecurityActivity) {
        return new LoginSecurityActivity$$Lambda$9(loginSecurityActivity);
    }

    @Override
    public void accept(Object obj) throws Exception {
        LoginSecurityActivity.lambda$verifyPhoneCode$22$LoginSecurityActivity(this.arg$1, (Throwable) obj);
    }
}
