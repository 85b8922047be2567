package com.solmero.android.account.login;

import android.content.DialogInterface;

/**
 * Android also dismisses a dialog when it is cancelled, so this handler runs after the cancel
 * handler as well as on a plain dismiss.
 */
final class LoginSecurityActivity$$Lambda$4 implements DialogInterface.OnDismissListener {
    private final LoginSecurityActivity arg$1;

    private LoginSecurityActivity$$Lambda$4(LoginSecurityActivity loginSecurityActivity) {
        this.arg$1 = loginSecurityActivity;
    }

    public static DialogInterface.OnDismissListener get$Lambda(LoginSecurityActivity loginSecurityActivity) {
        return new LoginSecurityActivity$$Lambda$4(loginSecurityActivity);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        LoginSecurityActivity.lambda$civStartVerify$13$LoginSecurityActivity(this.arg$1, dialogInterface);
    }
}
