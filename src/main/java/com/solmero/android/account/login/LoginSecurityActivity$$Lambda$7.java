package com.solmero.android.account.login;

import com.solmero.android.network.EmptyEntity;

import io.reactivex.functions.Function;

/**
 * Whatever the static handler returns becomes the next item downstream. RxJava 2 rejects a null
 * result, and an input that is not an EmptyEntity fails the cast.
 */
final class LoginSecurityActivity$$Lambda$7 implements Function {
    private final LoginSecurityActivity arg$1;

    private LoginSecurityActivity$$Lambda$7(LoginSecurityActivity loginSecurityActivity) {
        this.arg$1 = loginSecurityActivity;
    }

    public static Function get$Lambda(LoginSecurityActivity loginSecurityActivity) {
        return new LoginSecurityActivity$$Lambda$7(loginSecurityActivity);
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return LoginSecurityActivity.lambda$verifyPhoneCode$19$LoginSecurityActivity(this.arg$1, (EmptyEntity) obj);
    }
}
