package com.solmero.android.account.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.account.login.internal.LoginSmsEntity;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.geetest.GtDialog;
import com.solmero.android.geetest.GtResult;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.retrofit.ApiError;
import com.solmero.android.security.Security;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.VerifyCodeButton;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;


/**
 * Base of the screens that end in a password login (login, create password, reset password). When
 * the server answers such a login with the "verify it is you" code, this screen runs the check: a
 * Geetest challenge, an SMS code to the account's phone, then the same login again with both, and
 * hands the access token to the screen's success path.
 */
public class LoginSecurityActivity extends BaseActivity {
    /**
     * The account and password of the login being verified; set by the subclass before it logs in.
     */
    protected String account;
    protected String password;
    /**
     * The passed Geetest check and the SMS code of the verification; null until the user has done
     * it, so a first login sends neither.
     */
    protected GtResult verifyId;
    protected String verifyCode;

    private Dialog securityDialog;
    private EditText etSecurityCode;
    private VerifyCodeButton btnSecurityCode;
    private GtDialog gtDialog;
    private Disposable verifyDisposable;

    public void onRegisterSuccess(String token) {
    }

    public void onRegisterError(Throwable e) {
    }

    public void onResetSuccess(String token) {
    }

    public void onResetError(Throwable e) {
    }

    /**
     * Takes over a failed login when the server asks for the extra verification.
     *
     * @return true when the verification dialog now handles it.
     */
    protected boolean handleLoginError(Throwable e) {
        if (e instanceof ApiError && getString(R.string.drlogin_config_error_code_need_verify)
                .equals(((ApiError) e).getErrorCode())) {
            showSecurityDialog();
            return true;
        }
        return false;
    }

    protected boolean isHandledError(Throwable e) {
        return handleLoginError(e);
    }

    /**
     * The verified login gave this token: the flows of the subclasses that have one go on with it.
     */
    protected void onLoginVerified(String token) {
        onRegisterSuccess(token);
        onResetSuccess(token);
    }

    private void showSecurityDialog() {
        if (securityDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.drlogin_dialog_login_security, null);
            etSecurityCode = (EditText) view.findViewById(R.id.etSecurityCode);
            btnSecurityCode = (VerifyCodeButton) view.findViewById(R.id.btnSecurityCode);
            btnSecurityCode.setOnSendListener(new VerifyCodeButton.OnSendListener() {
                @Override
                public void onSend(VerifyCodeButton button) {
                    civStartVerify();
                }
            });
            view.findViewById(R.id.btnSecurityConfirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyPhoneCode();
                }
            });
            view.findViewById(R.id.btnSecurityCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    securityDialog.cancel();
                }
            });
            ((TextView) view.findViewById(R.id.tvSecuritySummary))
                    .setText(getString(R.string.drlogin_security_summary, maskPhone(account)));
            securityDialog = new Dialog(this);
            securityDialog.setTitle(R.string.drlogin_security_title);
            securityDialog.setContentView(view);
        }
        etSecurityCode.setText("");
        securityDialog.show();
    }

    static String maskPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * The send button: pass Geetest first, then the SMS code is sent.
     */
    final void civStartVerify() {
        showLoading(false);
        disposeVerify();
        verifyDisposable = Account.Login.getLoginService().queryGeeTest(this, account)
                .subscribe(GeeTestConsumer.create(this), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onVerifyError(throwable);
                    }
                });
        addDisposable(verifyDisposable);
    }

    static void onGtDialogCanceled(LoginSecurityActivity activity, DialogInterface dialog) {
        activity.disposeVerify();
        activity.btnSecurityCode.reset();
        activity.hideLoading(true);
    }

    static void onGtDialogDismissed(LoginSecurityActivity activity, DialogInterface dialog) {
        activity.gtDialog = null;
    }

    static void onGeeTestLoaded(final LoginSecurityActivity activity, GeeTestEntity entity) throws Exception {
        activity.hideLoading(true);
        activity.gtDialog = new GtDialog(activity, entity.getGt(), entity.getChallenge(), entity.isSuccess());
        activity.gtDialog.setOwnerActivity(activity);
        activity.gtDialog.setOnCancelListener(GtDialogCancelListener.create(activity));
        activity.gtDialog.setOnDismissListener(GtDialogDismissListener.create(activity));
        activity.gtDialog.setGtListener(new GtDialog.GtListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onResult(Boolean success) {
            }

            @Override
            public void onValidateResult(boolean success, GtResult result) {
                if (success) {
                    activity.verifyId = result;
                    activity.sendSmsCode();
                } else {
                    activity.btnSecurityCode.reset();
                }
            }
        });
        activity.gtDialog.show();
    }

    final void sendSmsCode() {
        showLoading(false);
        verifyDisposable = Account.Login.getLoginService()
                .sendSmsCode(this, account, getString(R.string.drlogin_config_sms_template_login_verify))
                .subscribe(SmsCodeSentConsumer.create(this), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onVerifyError(throwable);
                    }
                });
        addDisposable(verifyDisposable);
    }

    static void onSmsCodeSent(LoginSecurityActivity activity, LoginSmsEntity entity) throws Exception {
        activity.hideLoading(true);
        activity.btnSecurityCode.startCountDown();
        ToastUtil.show(activity, R.string.drlogin_security_code_sent);
    }

    /**
     * Confirm: log in again with the Geetest result and the SMS code, then fetch the token.
     */
    final void verifyPhoneCode() {
        String code = etSecurityCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, R.string.drregister_toast_illegal_captcha);
            return;
        }
        verifyCode = code;
        showLoading(false);
        disposeVerify();
        verifyDisposable = Account.Login.getLoginService()
                .login(this, account, password, verifyId, verifyCode, Security.getSecurityToken())
                .flatMap(FetchAccessTokenFunction.create(this))
                .subscribe(VerifiedTokenConsumer.create(this), VerifyErrorConsumer.create(this));
        addDisposable(verifyDisposable);
    }

    static Object fetchAccessTokenAfterLogin(LoginSecurityActivity activity, EmptyEntity entity) throws Exception {
        return Account.Login.getLoginService().fetchAccessToken(activity);
    }

    static void onVerifiedToken(LoginSecurityActivity activity, String token) throws Exception {
        activity.hideLoading(true);
        activity.securityDialog.dismiss();
        activity.onLoginVerified(token);
    }

    static void onVerifyFailed(LoginSecurityActivity activity, Throwable throwable) throws Exception {
        activity.runOnUiThread(VerifyErrorRunnable.create(activity, throwable));
    }

    static void showVerifyError(LoginSecurityActivity activity, Throwable throwable) {
        activity.onVerifyError(throwable);
    }

    /**
     * A failed step leaves the dialog open, so the user can send a new code or type it again.
     */
    final void onVerifyError(Throwable throwable) {
        hideLoading(true);
        if (btnSecurityCode != null) {
            btnSecurityCode.reset();
        }
        ToastUtil.show(this, throwable.getMessage());
    }

    private void disposeVerify() {
        if (verifyDisposable != null && !verifyDisposable.isDisposed()) {
            verifyDisposable.dispose();
        }
    }

    /**
     * Holds one activity and passes it, with the cancelled dialog, to the activity's static handler.
     * The activity stays reachable for as long as the dialog keeps this listener.
     */
    private static final class GtDialogCancelListener implements DialogInterface.OnCancelListener {
        private final LoginSecurityActivity activity;

        private GtDialogCancelListener(LoginSecurityActivity loginSecurityActivity) {
            this.activity = loginSecurityActivity;
        }

        public static DialogInterface.OnCancelListener create(LoginSecurityActivity loginSecurityActivity) {
            return new GtDialogCancelListener(loginSecurityActivity);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            LoginSecurityActivity.onGtDialogCanceled(this.activity, dialogInterface);
        }
    }

    /**
     * Android also dismisses a dialog when it is cancelled, so this handler runs after the cancel
     * handler as well as on a plain dismiss.
     */
    private static final class GtDialogDismissListener implements DialogInterface.OnDismissListener {
        private final LoginSecurityActivity activity;

        private GtDialogDismissListener(LoginSecurityActivity loginSecurityActivity) {
            this.activity = loginSecurityActivity;
        }

        public static DialogInterface.OnDismissListener create(LoginSecurityActivity loginSecurityActivity) {
            return new GtDialogDismissListener(loginSecurityActivity);
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            LoginSecurityActivity.onGtDialogDismissed(this.activity, dialogInterface);
        }
    }

    /**
     * Raw Consumer: each item is cast to GeeTestEntity before being handed on with the activity, so an
     * item of any other type fails with ClassCastException.
     */
    private static final class GeeTestConsumer implements Consumer {
        private final LoginSecurityActivity activity;

        private GeeTestConsumer(LoginSecurityActivity loginSecurityActivity) {
            this.activity = loginSecurityActivity;
        }

        public static Consumer create(LoginSecurityActivity loginSecurityActivity) {
            return new GeeTestConsumer(loginSecurityActivity);
        }

        @Override
        public void accept(Object obj) throws Exception {
            LoginSecurityActivity.onGeeTestLoaded(this.activity, (GeeTestEntity) obj);
        }
    }

    /**
     * Raw Consumer: each item is cast to LoginSmsEntity before being handed on with the activity, so
     * an item of any other type fails with ClassCastException.
     */
    private static final class SmsCodeSentConsumer implements Consumer {
        private final LoginSecurityActivity activity;

        private SmsCodeSentConsumer(LoginSecurityActivity loginSecurityActivity) {
            this.activity = loginSecurityActivity;
        }

        public static Consumer create(LoginSecurityActivity loginSecurityActivity) {
            return new SmsCodeSentConsumer(loginSecurityActivity);
        }

        @Override
        public void accept(Object obj) throws Exception {
            LoginSecurityActivity.onSmsCodeSent(this.activity, (LoginSmsEntity) obj);
        }
    }

    /**
     * Whatever the static handler returns becomes the next item downstream. RxJava 2 rejects a null
     * result, and an input that is not an EmptyEntity fails the cast.
     */
    private static final class FetchAccessTokenFunction implements Function {
        private final LoginSecurityActivity activity;

        private FetchAccessTokenFunction(LoginSecurityActivity loginSecurityActivity) {
            this.activity = loginSecurityActivity;
        }

        public static Function create(LoginSecurityActivity loginSecurityActivity) {
            return new FetchAccessTokenFunction(loginSecurityActivity);
        }

        @Override
        public Object apply(Object obj) throws Exception {
            return LoginSecurityActivity.fetchAccessTokenAfterLogin(this.activity, (EmptyEntity) obj);
        }
    }

    /**
     * Raw Consumer: each item is cast to String and passed with the activity to the static handler, so
     * an item of any other type fails the cast.
     */
    private static final class VerifiedTokenConsumer implements Consumer {
        private final LoginSecurityActivity activity;

        private VerifiedTokenConsumer(LoginSecurityActivity loginSecurityActivity) {
            this.activity = loginSecurityActivity;
        }

        public static Consumer create(LoginSecurityActivity loginSecurityActivity) {
            return new VerifiedTokenConsumer(loginSecurityActivity);
        }

        @Override
        public void accept(Object obj) throws Exception {
            LoginSecurityActivity.onVerifiedToken(this.activity, (String) obj);
        }
    }

    /**
     * Raw Consumer: each item is cast to Throwable and passed with the activity to the static handler,
     * so it only fits an error path.
     */
    private static final class VerifyErrorConsumer implements Consumer {
        private final LoginSecurityActivity activity;

        private VerifyErrorConsumer(LoginSecurityActivity loginSecurityActivity) {
            this.activity = loginSecurityActivity;
        }

        public static Consumer create(LoginSecurityActivity loginSecurityActivity) {
            return new VerifyErrorConsumer(loginSecurityActivity);
        }

        @Override
        public void accept(Object obj) throws Exception {
            LoginSecurityActivity.onVerifyFailed(this.activity, (Throwable) obj);
        }
    }

    /**
     * Captures the activity and a Throwable when created, and hands both to the static handler when
     * run, so the error reported is the one captured.
     */
    private static final class VerifyErrorRunnable implements Runnable {
        private final LoginSecurityActivity activity;
        private final Throwable throwable;

        private VerifyErrorRunnable(LoginSecurityActivity loginSecurityActivity, Throwable th) {
            this.activity = loginSecurityActivity;
            this.throwable = th;
        }

        public static Runnable create(LoginSecurityActivity loginSecurityActivity, Throwable th) {
            return new VerifyErrorRunnable(loginSecurityActivity, th);
        }

        @Override
        public void run() {
            LoginSecurityActivity.showVerifyError(this.activity, this.throwable);
        }
    }
}
