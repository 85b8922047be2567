/*
 * Screen where the user enters the SMS code sent to the account, checks it with the server, and
 * then moves on to the create-password or reset-password step. Intent extras read in onCreate
 * decide two things: whether the geetest challenge, seccode and validate values or an image
 * captcha are carried, and whether the flow is registration or password reset. Resends go through
 * onSend, which either shows an SMS/voice menu or requests SMS directly, and then end in
 * fetchSmsCaptcha or fetchVoiceCaptcha. Each response updates needCaptcha, which makes the next
 * resend run the geetest helper first and store fresh values. An OK result from the next screen on
 * request code 111 is passed back and this screen closes.
 */
package com.solmero.android.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.register.fragment.CaptchaBottomMenuDialogFragment;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.network.retrofit.ApiError;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.VerifyCodeButton;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;

public class CaptchaActivity extends BaseActivity implements View.OnClickListener, VerifyCodeButton.OnSendListener {

    /**
     * Read from the "extra_is_forget_password" extra. When true, the verify call, the resend calls
     * and the next screen all switch to the reset-password path, and the voice option is never
     * offered.
     */
    private boolean forgetPassword = false;

    //验证码布局
    @Res
    private TextView tvCaptchaHeaderSummary;
    @Res
    private MyEditText etCaptcha;
    @Res
    private VerifyCodeButton btnCaptcha;
    @Res
    private Button btnNextStep;

    /**
     * Holds only the latest subscription and is overwritten by each request; every subscription is
     * also handed to addDisposable.
     */
    private Disposable disposable;

    //是否使用了极验
    private boolean useGeetest;
    //是否需要验证极验
    private boolean needCaptcha = false;
    /**
     * The three geetest fields start from intent extras when useGeetest is true and are
     * overwritten by each successful geetest run before a resend; they are forwarded unchanged to
     * the next screen.
     */
    private String geetestChallenge;
    private String geetestValidate;
    private String geetestSeccode;
    /**
     * Read from the intent only when useGeetest is false, yet the ...WithCode requests still pass
     * it, where it may be null.
     */
    private String imageCaptcha;
    /**
     * The account from "extra_account" is sent with every request and shown in the header text.
     */
    String account;

    /**
     * Both helpers are kept for the activity's lifetime; geetestHelper is created lazily in
     * startGeetest and then reused.
     */
    private SmsCaptchaHelper smsCaptchaHelper;
    private GeetestHelper geetestHelper;

    //语音验证码弹窗
    private CaptchaBottomMenuDialogFragment bottomMenuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drregister_activity_captcha);
        // The root is looked up with findViewById, so this must follow setContentView, and the
        // annotated views used just below depend on it.
        AutomaticViewHolderUtil.inject(this, findViewById(R.id.linearLayoutRoot));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0f);
        }

        smsCaptchaHelper = new SmsCaptchaHelper(this);
        useGeetest = getIntent().getBooleanExtra("extra_use_geetest", false);
        if (useGeetest) {
            geetestChallenge = getIntent().getStringExtra("extra_geetest_challenge");
            geetestValidate = getIntent().getStringExtra("extra_geetest_validate");
            geetestSeccode = getIntent().getStringExtra("extra_geetest_seccode");
        } else {
            imageCaptcha = getIntent().getStringExtra("extra_image_captcha");
        }
        account = getIntent().getStringExtra("extra_account");

        forgetPassword = getIntent().getBooleanExtra("extra_is_forget_password", false);

        // Next stays disabled until the watcher sees non-empty text; onClick still repeats the
        // empty check before sending.
        btnNextStep.setEnabled(false);
        btnNextStep.setOnClickListener(this);
        etCaptcha.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                btnNextStep.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        //调试使用
        getIntent().getStringExtra("extra_debug_sms_captcha");

        Utils.showSoftInput(etCaptcha);

        btnCaptcha.setOnSendListener(this);
        tvCaptchaHeaderSummary.setText(getString(R.string.drregister_captcha_already_send, account));
        // Starts the resend countdown on entry without any request; codes are only fetched later,
        // from onSend.
        btnCaptcha.startCountDown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used in navigateToNextStep, so an OK from the next step finishes
        // this screen with OK as well and the chain unwinds to whoever started it.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnNextStep) {
            final String captcha = etCaptcha.getText().toString();
            if (TextUtils.isEmpty(captcha)) {
                ToastUtil.showResource(this, R.string.drregister_toast_illegal_captcha, 1);
                return;
            }

            // Every outcome below calls hideLoading(true), either on success before navigating or
            // on error.
            showLoading(false);
            if (forgetPassword) {
                // The two branches differ only in the verify call: reset-password verification
                // here, registration verification in the else branch.
                disposable = Account.Register.getRequestHelper().verifyResetPasswordSmsCaptcha(this, account, captcha)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                hideLoading(true);
                                navigateToNextStep(captcha);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(final Throwable throwable) throws Exception {
                                // The error work is wrapped in runOnUiThread so the views are
                                // touched on the main thread whatever thread delivers the error;
                                // the success consumer calls hideLoading directly.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading(true);
                                        ToastUtil.show(CaptchaActivity.this, throwable.getMessage());
                                    }
                                });
                            }
                        });
                addDisposable(disposable);
            } else {
                disposable = Account.Register.getRequestHelper().verifyRegisterSmsCaptcha(this, account, captcha)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                hideLoading(true);
                                navigateToNextStep(captcha);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(final Throwable throwable) throws Exception {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading(true);
                                        ToastUtil.show(CaptchaActivity.this, throwable.getMessage());
                                    }
                                });
                            }
                        });
                addDisposable(disposable);
            }
        }
    }

    /**
     * Builds the next step's intent. referralName is forwarded only on the registration path and
     * only when non-empty.
     */
    private void navigateToNextStep(String captcha) {
        Intent intent;
        if (forgetPassword) {
            intent = new Intent(CaptchaActivity.this, ResetPasswordActivity.class);
        } else {
            intent = new Intent(CaptchaActivity.this, CreatePasswordActivity.class);
            String referralName = getIntent().getStringExtra("referralName");
            if (!TextUtils.isEmpty(referralName)) {
                intent.putExtra("referralName", referralName);
            }
        }

        // Passes on the same captcha mode and values this screen was started with, plus the typed
        // SMS code; values refreshed by geetest during a resend replace the originals.
        intent.putExtra("extra_account", account)
                .putExtra("extra_use_geetest", useGeetest)
                .putExtra("extra_sms_captcha", captcha);

        if (useGeetest) {
            intent.putExtra("extra_geetest_challenge", geetestChallenge)
                    .putExtra("extra_geetest_seccode", geetestSeccode)
                    .putExtra("extra_geetest_validate", geetestValidate);
        } else {
            intent.putExtra("extra_image_captcha", imageCaptcha);
        }

        // Must stay 111 to match the check in onActivityResult.
        startActivityForResult(intent, 111);
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden after super.finish(), which covers the home-button path and the
        // OK-result path alike.
        Utils.hideSoftInput(etCaptcha);
    }

    @Override
    public void onSend(final VerifyCodeButton verifyCodeButton) {
        Utils.hideSoftInput(etCaptcha);

        // The menu appears only when the resource flag is true and the flow is registration;
        // otherwise an SMS is requested straight away.
        boolean enableVoiceCaptcha = getResources().getBoolean(R.bool.drregister_config_enable_voice_captcha);
        if (enableVoiceCaptcha && !forgetPassword) {
            //need to reset the button status
            verifyCodeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Field field = verifyCodeButton.getClass().getDeclaredField("handler");
                        field.setAccessible(true);
                        Handler handler = (Handler) field.get(verifyCodeButton);
                        Field runnableField = verifyCodeButton.getClass().getDeclaredField("countDownRunnable");
                        runnableField.setAccessible(true);
                        Runnable runnable = (Runnable) runnableField.get(verifyCodeButton);
                        handler.removeCallbacks(runnable);
                        verifyCodeButton.reset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10);

            showSendOptions();
        } else {
            requestSmsCaptcha();
        }
    }

    /**
     * The dialog fragment and its listener are created once and reused on later resends; each menu
     * choice routes to the matching request method.
     */
    private void showSendOptions() {
        if (bottomMenuFragment == null) {
            bottomMenuFragment = CaptchaBottomMenuDialogFragment.newInstance();
            bottomMenuFragment.setOnMenuItemClickListener(new CaptchaBottomMenuDialogFragment.OnMenuItemClickListener() {
                @Override
                public void onSmsCaptchaClick() {
                    requestSmsCaptcha();
                }

                @Override
                public void onVoiceCaptchaClick() {
                    requestVoiceCaptcha();
                }
            });
        }
        bottomMenuFragment.show(getSupportFragmentManager(), "bottomMenuDialog");
    }

    /**
     * Reuses one helper and only swaps its callback, so only the latest request's onSuccess
     * triggers a fetch.
     */
    private void startGeetest(GeetestHelper.Callback callback) {
        if (geetestHelper == null) {
            geetestHelper = new GeetestHelper(this, callback);
        } else {
            geetestHelper.setCallback(callback);
        }
        geetestHelper.requestGeetest();
    }

    private void requestSmsCaptcha() {
        // needCaptcha starts false and is set only from server responses, so the first resend
        // never runs geetest. On the geetest path, fetching waits for onSuccess to store the new
        // values, and the countdown is not restarted there.
        if (needCaptcha) {
            startGeetest(new GeetestHelper.Callback() {
                @Override
                public void onResult(boolean isSuccess) {
                }

                @Override
                public void onSuccess(String challenge, String seccode, String validate) {
                    geetestChallenge = challenge;
                    geetestSeccode = seccode;
                    geetestValidate = validate;
                    fetchSmsCaptcha();
                }

                @Override
                public void onError() {
                }
            });
        } else {
            btnCaptcha.startCountDown();
            fetchSmsCaptcha();
        }
    }

    //发送语音验证码相关处理
    private void requestVoiceCaptcha() {
        // Same flow as requestSmsCaptcha but ends in fetchVoiceCaptcha; it is reachable only from
        // the menu, so forgetPassword is always false here.
        if (needCaptcha) {
            startGeetest(new GeetestHelper.Callback() {
                @Override
                public void onResult(boolean isSuccess) {
                }

                @Override
                public void onSuccess(String challenge, String seccode, String validate) {
                    geetestChallenge = challenge;
                    geetestSeccode = seccode;
                    geetestValidate = validate;
                    fetchVoiceCaptcha();
                }

                @Override
                public void onError() {
                }
            });
        } else {
            btnCaptcha.startCountDown();
            fetchVoiceCaptcha();
        }
    }

    /**
     * The request is chosen in the order useGeetest, then needCaptcha, then forgetPassword. For
     * example, useGeetest true, needCaptcha false and forgetPassword true selects
     * verifySmsCaptcha(account, challenge, seccode, validate). With useGeetest false, needCaptcha
     * is ignored and a ...ByKey call with imageCaptcha is used.
     */
    private void fetchSmsCaptcha() {
        showLoading(false);
        disposable =
                (useGeetest ?
                        (needCaptcha ?
                                (forgetPassword ?
                                        smsCaptchaHelper.verifySmsCaptchaWithCode(account, geetestChallenge, geetestSeccode, geetestValidate, imageCaptcha) :
                                        smsCaptchaHelper.requestSmsCaptchaWithCode(account, geetestChallenge, geetestSeccode, geetestValidate, imageCaptcha)) :
                                (forgetPassword ?
                                        smsCaptchaHelper.verifySmsCaptcha(account, geetestChallenge, geetestSeccode, geetestValidate) :
                                        smsCaptchaHelper.requestSmsCaptcha(account, geetestChallenge, geetestSeccode, geetestValidate))) :
                        (forgetPassword ?
                                smsCaptchaHelper.verifySmsCaptchaByKey(account, imageCaptcha) :
                                smsCaptchaHelper.requestSmsCaptchaByKey(account, imageCaptcha)))
                        .subscribe(new Consumer<SmsCaptchaEntity>() {
                                       @Override
                                       public void accept(SmsCaptchaEntity smsCaptchaEntity) throws Exception {
                                           onSmsCaptchaResult(smsCaptchaEntity);
                                       }
                                   }
                                , new Consumer<Throwable>() {
                                    @Override
                                    public void accept(final Throwable throwable) throws Exception {
                                        showErrorOnUiThread(throwable);
                                    }
                                });
        addDisposable(disposable);
    }

    /**
     * Has no forgetPassword branch because voice is offered only in registration. The request
     * follows the same useGeetest, then needCaptcha, choice as SMS.
     */
    private void fetchVoiceCaptcha() {
        showLoading(false);
        disposable =
                (useGeetest ?
                        (needCaptcha ?
                                smsCaptchaHelper.checkSmsCaptchaWithCode(account, geetestChallenge, geetestSeccode, geetestValidate, imageCaptcha) :
                                smsCaptchaHelper.checkSmsCaptcha(account, geetestChallenge, geetestSeccode, geetestValidate))
                        : smsCaptchaHelper.checkSmsCaptchaByKey(account, imageCaptcha))
                        .subscribe(new Consumer<SmsCaptchaEntity>() {
                                       @Override
                                       public void accept(SmsCaptchaEntity smsCaptchaEntity) throws Exception {
                                           // Confirms the voice call with a toast before the
                                           // result handling shared with SMS.
                                           ToastUtil.show(CaptchaActivity.this, getString(R.string.drregister_toast_receive_voice_captcha, account));
                                           onSmsCaptchaResult(smsCaptchaEntity);
                                       }
                                   }
                                , new Consumer<Throwable>() {
                                    @Override
                                    public void accept(final Throwable throwable) throws Exception {
                                        showErrorOnUiThread(throwable);
                                    }
                                });
        addDisposable(disposable);
    }

    /**
     * Shared by the SMS and voice success paths: it stops loading and stores needCaptcha, which
     * decides whether the next resend runs geetest.
     */
    private void onSmsCaptchaResult(SmsCaptchaEntity entity) {
        hideLoading(true);
        needCaptcha = entity.isNeedCaptcha();
        // Only a response longer than 4 characters is put into the input. For example, "123456"
        // (6) fills the field and enables Next through the watcher, while "1234" or null leaves
        // the field as is.
        if (entity.getResponse() != null && entity.getResponse().length() > 4) {
            etCaptcha.setText(entity.getResponse());
        }
    }

    /**
     * Error handler for both fetches: loading is hidden and the message toasted on the main
     * thread.
     */
    private void showErrorOnUiThread(final Throwable throwable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading(true);
                ToastUtil.show(CaptchaActivity.this, throwable instanceof ApiError ? ((ApiError) throwable).getMessage() : throwable.getMessage());
            }
        });
    }
}
