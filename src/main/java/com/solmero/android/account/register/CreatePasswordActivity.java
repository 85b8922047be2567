/*
 * Final step of account registration: the user picks a password, and the activity then runs
 * register, login and token fetch in order. It reads from its launching Intent the account, the
 * SMS captcha, and either the geetest values or an image captcha. Submitting checks the password,
 * then starts one RxJava chain: register, then login with the same account and password, then
 * fetch an access token. Success stores the token, posts a register event on OttoBus and finishes
 * with RESULT_OK. Failures go first to handleLoginError. A BehaviorAnalysisHelper sees every touch
 * from creation until onDestroy, and its token is given to Security.
 */
package com.solmero.android.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.login.LoginSecurityActivity;
import com.solmero.android.account.utils.RouterResponseHelper;
import com.solmero.android.account.widgets.ExpandedLinearLayout;
import com.solmero.android.behavioranalysis.BehaviorAnalysisHelper;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.security.DeviceFingerPrint;
import com.solmero.android.security.Security;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 注册密码设置页面
 */
public class CreatePasswordActivity extends LoginSecurityActivity implements View.OnClickListener {
    @Res
    MyEditText etPassword;

    @Res
    private Button btnSummit;
    @Res
    private CheckBox cbEye;
    @Res
    private MyEditText etInvitation;
    @Res
    private ExpandedLinearLayout elInvitation;
    @Res
    private TextView tvInvitation;

    private Activity activity;

    /**
     * Chosen by the extra_use_geetest extra: when true only the three geetest strings are read,
     * otherwise only imageCaptcha, so the unused set stays null when passed to register.
     */
    private boolean useGeetest;
    private String geetestChallenge;
    private String geetestValidate;
    private String geetestSeccode;
    private String imageCaptcha;
    private String smsCaptcha;
    /**
     * Also handed to addDisposable in doRegister, so its lifetime is tracked beyond this field.
     */
    private Disposable registerSubscription;

    /**
     * Created in onCreate, fed each touch in dispatchTouchEvent and stopped in onDestroy; those
     * overrides assume onCreate ran first.
     */
    private BehaviorAnalysisHelper behaviorAnalysisHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drregister_activity_create_password);
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.linearLayoutRoot));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }

        activity = this;

        etPassword.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only checks that the text is non-empty; the password rules are applied later in
                // onClick.
                btnSummit.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        Utils.showSoftInput(etPassword);

        btnSummit.setOnClickListener(this);
        // Set explicitly because the watcher only fires on a change, so an empty field would
        // otherwise leave the button usable.
        btnSummit.setEnabled(false);

        cbEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                // Switches between plain visible text and masked password input; the following
                // call puts the cursor back at the end of the text after the change.
                etPassword.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                etPassword.setSelection(etPassword.getText().length());
            }
        });

        Intent intent = getIntent();
        useGeetest = intent.getBooleanExtra("extra_use_geetest", false);
        if (useGeetest) {
            geetestChallenge = intent.getStringExtra("extra_geetest_challenge");
            geetestValidate = intent.getStringExtra("extra_geetest_validate");
            geetestSeccode = intent.getStringExtra("extra_geetest_seccode");
        } else {
            imageCaptcha = intent.getStringExtra("extra_image_captcha");
        }
        // account and password are not declared here but are read later by the login step of the
        // chain.
        account = intent.getStringExtra("extra_account");
        smsCaptcha = intent.getStringExtra("extra_sms_captcha");

        tvInvitation.setOnClickListener(this);
        elInvitation.collapse(false);
        elInvitation.setOnUpdateListener(new ExpandedLinearLayout.OnUpdateListener() {
            @Override
            public void onExpanded() {
                tvInvitation.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        Utils.getTintedDrawable(CreatePasswordActivity.this, R.drawable.drregister_ic_arrow_up), null);
            }

            @Override
            public void onCollapsed() {
                tvInvitation.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        Utils.getTintedDrawable(CreatePasswordActivity.this, R.drawable.drregister_ic_arrow_down), null);
            }
        });

        //注册过程加入安全检测
        DeviceFingerPrint.init(this);
        // The behavior token is read once here and stored in Security before any registration
        // request can start.
        behaviorAnalysisHelper = new BehaviorAnalysisHelper(this, ContextUtils.getAppContext());
        Security.setBehaviorToken(behaviorAnalysisHelper.getToken());
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        // The result is reported to the instrumentation agent before it is returned.
        VdsAgent.handleClickResult(new Boolean(result));
        return result;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v == btnSummit) {
            // Stored in the shared password field so the login step in doRegister reuses the exact
            // value sent to register.
            password = etPassword.getText().toString();
            // On an invalid password a toast is shown, no request is made and the button stays
            // enabled.
            if (!Utils.isValidPassword(password))
            {
                ToastUtil.showResource(this, R.string.drregister_password_tips, 1);
                return;
            }
            Utils.hideSoftInput(etPassword);
            doRegister();
        } else if (v == tvInvitation) {
            elInvitation.toggle(true);
        }
    }

    /**
     * Runs register, login and fetchAccessToken one after another; each flatMap ignores the
     * previous result, so only the final token reaches onRegisterSuccess.
     */
    private void doRegister() {
        // Disabled to block double submits; it is re-enabled only in onRegisterSuccess or in the
        // unhandled-error branch of onRegisterError.
        btnSummit.setEnabled(false);
        showLoading(true);
        final String referralName = getIntent().getStringExtra("referralName");
        // A referralName extra wins over the typed code: with referralName "abc" the invitation
        // field is ignored, and with no extra or an empty one the typed text, possibly empty, is
        // sent.
        final String referralCode = TextUtils.isEmpty(referralName) ?
                etInvitation.getEditText().getEditableText().toString() : referralName;
        registerSubscription = Account.Register.getRequestHelper().register(this, account, password, smsCaptcha,
                geetestChallenge, geetestSeccode, geetestValidate, imageCaptcha, referralCode, Security.getSecurityToken())
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object t) throws Exception {
                        // verifyId and verifyCode are inherited values sent with the login
                        // request.
                        return Account.Login.getLoginService().login(activity, account, password, verifyId, verifyCode, Security.getSecurityToken());
                    }
                })
                .flatMap(new Function() {
                    @Override
                    public Object apply(Object t) throws Exception {
                        return Account.Login.getLoginService().fetchAccessToken(CreatePasswordActivity.this);
                    }
                })
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object s) throws Exception {
                        // The last emission is the fetchAccessToken result, cast to String and
                        // used as the user token.
                        onRegisterSuccess((String) s);
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        final Throwable error = (Throwable) o;
                        // Errors are moved to the UI thread because onRegisterError touches views
                        // and the chain sets no scheduler for its callbacks.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onRegisterError(error);
                            }
                        });
                    }
                });
        addDisposable(registerSubscription);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the keyboard is closed on every exit path, including the
        // home button and success.
        Utils.hideSoftInput(etPassword);
    }

    @Override
    protected void onDestroy() {
        // Stops behavior collection before the superclass tears the activity down.
        behaviorAnalysisHelper.stop();
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is recorded before normal dispatch, and dispatch is never blocked.
        behaviorAnalysisHelper.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRegisterSuccess(String token) {
        hideLoading(true);
        btnSummit.setEnabled(true);
        // The token is stored and the user is marked ready before the register event is posted, so
        // listeners see a ready state.
        UserStatus.setToken(token);
        UserStatus.setReady(true);
        OttoBus.post(RouterResponseHelper.createRegisterIntent().putExtra("extra_send_from", "register").putExtra("extra_login_id", account));
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onRegisterError(Throwable e) {
        hideLoading(true);
        // When handleLoginError handles the error, no toast is shown here and the submit button
        // stays disabled.
        if (!handleLoginError(e)) {
            btnSummit.setEnabled(true);
            ToastUtil.show(activity, e.getMessage());
        }
    }
}
