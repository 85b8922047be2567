/*
 * Lets a user who forgot their password verify a phone number and then opens CaptchaActivity to
 * continue the reset. On creation it asks the register request helper whether geetest is enabled
 * and sets captchaMode from the answer: voice mode prepares a GeetestHelper, and SMS mode shows
 * the image captcha through ImageCaptchaHelper. Tapping next validates the number, then either
 * runs the geetest flow or sends the typed image captcha. A successful request opens
 * CaptchaActivity with request code 111. A RESULT_OK from that screen closes this one with
 * RESULT_OK, so the result passes back to whoever opened it.
 */
package com.solmero.android.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.keyboard2.KeyboardHelper;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.NetImageView;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 忘记密码(找回密码)
 * 验证账户信息, 然后进入重置密码
 *
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    @Res
    private MyEditText etAccount; //Mobile Number
    @Res
    private Button btnNextStep;
    @Res
    private MyEditText etCaptcha; // the captcha input
    @Res
    private NetImageView ivImageCaptcha;

    /**
     * Sends the SMS captcha request in both flows, using either the image captcha or the geetest
     * values.
     */
    private SmsCaptchaHelper smsCaptchaHelper;
    /**
     * Created only in showImageCaptcha, so it stays null while captchaMode is unset or still in
     * voice mode.
     */
    ImageCaptchaHelper imageCaptchaHelper;
    /**
     * Created only in showGeetest, which runs when captchaMode becomes voice mode.
     */
    private GeetestHelper geetestHelper;
    private KeyboardHelper keyboardHelper;
    /**
     * Kept so the anonymous callbacks can pass this activity as a Context without qualifying this.
     */
    Activity activity;

    /**
     * Stays null until loadCaptchaMode gets an answer. Both its success and error paths assign it,
     * so null means the check is still pending.
     */
    CaptchaMode captchaMode;
    /**
     * Holds the pending geetest-enabled check so a repeated loadCaptchaMode can dispose it first.
     */
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drregister_activity_forget_password);
        // The @Res view fields are first read after this call, so it must follow setContentView
        // and come before any use of them.
        AutomaticViewHolderUtil.inject(this, findViewById(R.id.linearLayoutRoot));

        keyboardHelper = new KeyboardHelper(getWindow());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }
        this.activity = this;
        this.smsCaptchaHelper = new SmsCaptchaHelper(this);

        etAccount.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Next stays disabled while the account field is empty; typing one character
                // enables it, and clearing the field disables it again.
                btnNextStep.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
        etAccount.requestFocus();
        btnNextStep.setOnClickListener(this);
        btnNextStep.setEnabled(false);
        // The captcha input stays hidden until showImageCaptcha reveals it for SMS mode.
        etCaptcha.setVisibility(View.GONE);

        loadCaptchaMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The image captcha is reloaded only in SMS mode, because imageCaptchaHelper exists only
        // after showImageCaptcha.
        if (captchaMode != null && captchaMode.isSmsMode()) {
            imageCaptchaHelper.refresh();
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Tells listeners on the OttoBus that the user left the reset flow through the up
            // button.
            OttoBus.post("com.solmero.android.account.ACTION_USER_CANCEL_FORGET_PASSWORD", null);
            VdsAgent.handleClickResult(Boolean.valueOf(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(Boolean.valueOf(handled));
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posts the same cancel action as the up button, so both ways out are reported.
        OttoBus.post("com.solmero.android.account.ACTION_USER_CANCEL_FORGET_PASSWORD");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used by both CaptchaActivity launches. Only a RESULT_OK from
        // that screen closes this one and passes OK upward; any other result leaves the user here.
        if (resultCode == RESULT_OK && requestCode == 111) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view == btnNextStep) {
            final String phoneNumber = etAccount.getText().toString();
            // Rejects an empty input or any non-digit character. For example, "138 0000" fails
            // isDigitsOnly because of the space.
            if (TextUtils.isEmpty(phoneNumber) || !TextUtils.isDigitsOnly(phoneNumber)) {
                ToastUtil.showResource(this, R.string.drregister_toast_illegal_phone, 1);
                return;
            }
            keyboardHelper.hideKeyboard();
            // The mode check has not answered yet, so the tap shows loading and asks again instead
            // of sending anything.
            if (captchaMode == null) {
                showLoading(false);
                loadCaptchaMode();
            } else if (captchaMode.isVoiceMode()) {
                // Voice mode starts the geetest flow. Its success comes back through the callback
                // set in showGeetest.
                geetestHelper.requestGeetest();
            } else {
                String imageCaptcha = etCaptcha.getText().toString();
                // SMS mode needs the typed image captcha, and an empty field only shows a toast.
                if (TextUtils.isEmpty(imageCaptcha)) {
                    ToastUtil.showResource(this, R.string.drregister_toast_illegal_captcha, 1);
                } else {
                    requestSmsCaptcha(phoneNumber, imageCaptcha);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden after super.finish, and the captcha field also gets its own
        // soft-input hide.
        keyboardHelper.hideKeyboard();
        Utils.hideSoftInput(etCaptcha);
    }

    private void loadCaptchaMode() {
        // Disposes any earlier check first, so a repeated call from onClick leaves only one
        // request whose answer sets captchaMode.
        Utils.disposeQuietly(disposable);
        disposable = Account.Register.getRequestHelper()
                .isGeetestEnabled(this, true)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object ob) throws Exception {
                        Boolean b = (Boolean) ob;
                        hideLoading(true);
                        captchaMode = new CaptchaMode();
                        // True selects voice mode with geetest, and false selects SMS mode with
                        // the image captcha.
                        if (b) {
                            captchaMode.useVoiceMode();
                            showGeetest();
                        } else {
                            captchaMode.useSmsMode();
                            showImageCaptcha();
                        }
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // If the check fails, the screen falls back to SMS mode with the image
                        // captcha, so the user can still go on.
                        hideLoading(true);
                        captchaMode = new CaptchaMode();
                        captchaMode.useSmsMode();
                        showImageCaptcha();
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Requests an SMS captcha with the image captcha, then opens the captcha screen.
     */
    private void requestSmsCaptcha(final String phoneNumber, final String imageCaptcha) {
        showLoading(false);
        addDisposable(smsCaptchaHelper.verifySmsCaptchaByKey(phoneNumber, imageCaptcha)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object value) throws Exception {
                        SmsCaptchaEntity response = (SmsCaptchaEntity) value;
                        hideLoading(true);
                        // Passes the account and the image captcha to CaptchaActivity with
                        // extra_use_geetest false. The response text is sent as the debug SMS
                        // captcha.
                        startActivityForResult(new Intent(activity, CaptchaActivity.class)
                                .putExtra("extra_use_geetest", false)
                                .putExtra("extra_account", phoneNumber)
                                .putExtra("extra_image_captcha", imageCaptcha)
                                .putExtra("extra_debug_sms_captcha", response.getResponse())
                                .putExtra("extra_is_forget_password", true), 111);
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(final Object value) throws Exception {
                        // The failure handler posts to the UI thread before touching the loading
                        // view or the toast. It then reloads the image, so the user types a fresh
                        // captcha.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Throwable e = (Throwable) value;
                                hideLoading(true);
                                ToastUtil.show(activity, e.getMessage(), Toast.LENGTH_SHORT);
                                imageCaptchaHelper.refresh();
                            }
                        });
                    }
                }));
    }

    final void showGeetest() {
        // Only builds the helper; the geetest request itself waits until the user taps next.
        geetestHelper = new GeetestHelper(activity, new GeetestHelper.Callback() {
            @Override
            public void onResult(boolean success) {
                // When geetest can't start, captchaMode switches to SMS and the image captcha is
                // shown.
                if (!success) {
                    // When geetest cannot start, captchaMode switches to SMS and the image captcha
                    // is shown. The next tap then takes the image-captcha branch of onClick.
                    captchaMode.useSmsMode();
                    showImageCaptcha();
                }
            }

            @Override
            public void onSuccess(String challenge, String seccode, String validate) {
                requestSmsCaptchaWithGeetest(challenge, seccode, validate);
            }

            @Override
            public void onError() {
                // A failed geetest validation only shows a toast, and the mode stays unchanged.
                ToastUtil.showResource(getApplication(), R.string.drregister_toast_geetest_failed, 0);
            }
        });
    }

    final void showImageCaptcha() {
        etCaptcha.setVisibility(View.VISIBLE);
        // Tapping the image reloads the captcha. ImageCaptchaHelper's constructor also sets a
        // click listener on this view.
        ivImageCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                imageCaptchaHelper.refresh();
            }
        });
        // The helper is given the inner EditText of the captcha field, not the MyEditText wrapper.
        imageCaptchaHelper = new ImageCaptchaHelper(activity, ivImageCaptcha, etCaptcha.getEditText());
        imageCaptchaHelper.refresh();
    }

    private void requestSmsCaptchaWithGeetest(final String challenge, final String seccode, final String validate) {
        showLoading(false);
        // Reads the number again from the field, since only the geetest values arrive through the
        // callback.
        final String phoneNumber = etAccount.getText().toString();
        addDisposable(smsCaptchaHelper.checkSmsCaptcha(phoneNumber, challenge, seccode, validate)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object value) throws Exception {
                        SmsCaptchaEntity response = (SmsCaptchaEntity) value;
                        hideLoading(true);
                        // Unlike the image flow, this passes the three geetest values and no image
                        // captcha, with extra_use_geetest true.
                        startActivityForResult(new Intent(ForgetPasswordActivity.this, CaptchaActivity.class)
                                .putExtra("extra_use_geetest", true)
                                .putExtra("extra_account", phoneNumber)
                                .putExtra("extra_debug_sms_captcha", response.getResponse())
                                .putExtra("extra_geetest_challenge", challenge)
                                .putExtra("extra_geetest_seccode", seccode)
                                .putExtra("extra_geetest_validate", validate)
                                .putExtra("extra_is_forget_password", true), 111);
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(final Object value) throws Exception {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Throwable e = (Throwable) value;
                                hideLoading(true);
                                ToastUtil.show(activity, e.getMessage(), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }));
    }
}
