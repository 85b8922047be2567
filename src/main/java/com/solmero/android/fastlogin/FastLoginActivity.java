package com.solmero.android.fastlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmero.android.account.Account;
import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.fastlogin.entity.JwtLoginEntity;
import com.solmero.android.fastlogin.entity.LoginSmsEntity;
import com.solmero.android.fastlogin.entity.RouterResponse;
import com.solmero.android.fastlogin.net.DefaultLoginService;
import com.solmero.android.geetest.GtDialog;
import com.solmero.android.geetest.GtResult;
import com.solmero.android.router.annotation.RouterCall;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.VerifyCodeButton;

import io.reactivex.functions.Consumer;

/**
 * Login with an SMS code, the target of the routes drm-sdk://fastlogin.drm/login and (as a call)
 * drm-sdk://fastlogin.drm/logout. The code is sent after a Geetest check; the login answers with
 * a JWT that is kept for later starts and sent with every request.
 */
public class FastLoginActivity extends BaseActivity implements View.OnClickListener {
    @Res
    MyEditText etCellphone;
    @Res
    MyEditText etSmsCode;
    @Res
    VerifyCodeButton btnSendCode;
    @Res
    Button btnFastLogin;

    private DefaultLoginService loginService;

    /**
     * The route drm-sdk://fastlogin.drm/logout.
     */
    @RouterCall
    static void logout(Context context, Intent intent) {
        FastLogin.logout(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drfastlogin_activity_login);
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.llFastLoginRoot));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.drfastlogin_title);
        }
        loginService = new DefaultLoginService(this);
        btnSendCode.setOnSendListener(new VerifyCodeButton.OnSendListener() {
            @Override
            public void onSend(VerifyCodeButton button) {
                requestGeetest();
            }
        });
        btnFastLogin.setOnClickListener(this);
    }

    private String getCellphone() {
        return etCellphone.getText().toString().trim();
    }

    final void requestGeetest() {
        if (TextUtils.isEmpty(getCellphone())) {
            btnSendCode.reset();
            ToastUtil.show(this, R.string.drlogin_toast_empty_account);
            return;
        }
        showLoading(false);
        addDisposable(Account.Login.getLoginService().queryGeeTest(this, getCellphone())
                .subscribe(new Consumer<GeeTestEntity>() {
                    @Override
                    public void accept(GeeTestEntity entity) throws Exception {
                        hideLoading(true);
                        showGtDialog(entity);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onRequestError(throwable);
                    }
                }));
    }

    final void showGtDialog(GeeTestEntity entity) {
        GtDialog dialog = new GtDialog(this, entity.getGt(), entity.getChallenge(), entity.isSuccess());
        dialog.setGtListener(new GtDialog.GtListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onResult(Boolean success) {
            }

            @Override
            public void onValidateResult(boolean success, GtResult result) {
                if (success) {
                    requestSmsCaptcha(result);
                } else {
                    btnSendCode.reset();
                }
            }
        });
        dialog.show();
    }

    final void requestSmsCaptcha(GtResult result) {
        showLoading(false);
        addDisposable(loginService.requestSmsCaptcha(getCellphone(), result.challenge, result.seccode, result.validate)
                .subscribe(new Consumer<LoginSmsEntity>() {
                    @Override
                    public void accept(LoginSmsEntity entity) throws Exception {
                        hideLoading(true);
                        btnSendCode.startCountDown();
                        ToastUtil.show(FastLoginActivity.this, R.string.drlogin_security_code_sent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onRequestError(throwable);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        if (v == btnFastLogin) {
            final String cellphone = getCellphone();
            String smsCode = etSmsCode.getText().toString().trim();
            if (TextUtils.isEmpty(cellphone) || TextUtils.isEmpty(smsCode)) {
                ToastUtil.show(this, R.string.drregister_toast_illegal_captcha);
                return;
            }
            showLoading(false);
            addDisposable(loginService.loginWithSms(cellphone, smsCode).subscribe(new Consumer<JwtLoginEntity>() {
                @Override
                public void accept(JwtLoginEntity entity) throws Exception {
                    onLoggedIn(cellphone, entity.getAuthenticationJwt());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    onRequestError(throwable);
                }
            }));
        }
    }

    final void onLoggedIn(String cellphone, String jwt) {
        hideLoading(true);
        FastLogin.saveJwtToken(jwt);
        FastLogin.attachAuthHeader();
        UserStatus.setToken(jwt);
        UserStatus.setReady(true);
        String response = "";
        try {
            response = new ObjectMapper().writeValueAsString(new RouterResponse()
                    .setAction("LoginAction").setStatus("success").setMessage("success"));
        } catch (JsonProcessingException e) {
            Log.logThrowable("FastLogin", e);
        }
        OttoBus.post(new Intent("com.solmero.android.common.ACTION_LOGGED_IN")
                .putExtra("RESPONSE", response)
                .putExtra("extra_send_from", "fastLogin")
                .putExtra("extra_login_id", cellphone));
        setResult(Activity.RESULT_OK);
        finish();
    }

    final void onRequestError(Throwable throwable) {
        hideLoading(true);
        btnSendCode.reset();
        ToastUtil.show(this, throwable.getMessage());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
