package com.solmero.android.account.login;

import android.content.DialogInterface;

/**
 * Holds one activity and passes it, with the cancelled dialog, to the activity's static handler.
 * The activity stays reachable for as long as the dialog keeps this listener.
 */
final class LoginSecurityActivity$$Lambda$1 implements DialogInterface.OnCancelListener {
    private final LoginSecurityActivity arg$1;

    private LoginSecurityActivity$$Lambda$1(LoginSecurityActivity loginSecurityActivity) {
        this.arg$1 = loginSecurityActivity;
    }

    public static DialogInterface.OnCancelListener get$Lambda(LoginSecurityActivity loginSecurityActivity) {
        return new LoginSecurityActivity$$Lambda$1(loginSecurityActivity);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        LoginSecurityActivity.lambda$civStartVerify$12$LoginSecurityActivity(this.arg$1, dialogInterface);
    }
}
