package com.solmero.android.account.login;

/**
 * Captures the activity and a Throwable when created, and hands both to the static handler when
 * run, so the error reported is the one captured.
 */
final class LoginSecurityActivity$$Lambda$10 implements Runnable {
    private final LoginSecurityActivity arg$1;
    private final Throwable arg$2;

    private LoginSecurityActivity$$Lambda$10(LoginSecurityActivity loginSecurityActivity, Throwable th) {
        this.arg$1 = loginSecurityActivity;
        this.arg$2 = th;
    }

    public static Runnable get$Lambda(LoginSecurityActivity loginSecurityActivity, Throwable th) {
        return new LoginSecurityActivity$$Lambda$10(loginSecurityActivity, th);
    }

    @Override
    public void run() {
        LoginSecurityActivity.lambda$verifyPhoneCode$24$LoginSecurityActivity(this.arg$1, this.arg$2);
    }
}
