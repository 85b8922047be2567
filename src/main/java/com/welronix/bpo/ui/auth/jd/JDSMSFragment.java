package com.welronix.bpo.ui.auth.jd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.CountDownButton;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.service.loan.AuthService;
import com.welronix.bpo.service.loan.JDEntity;
import com.welronix.bpo.service.loan.SMSCaptchaEntity;

/**
 * 验证码登录
 */

public class JDSMSFragment extends BaseFragment {
    private String account;
    private String password;
    private String token;
    private String website;

    @Res
    private MyEditText editSMS;
    @Res
    private Button btnConfirm;
    @Res
    private CountDownButton btnSmsCaptcha;

    private AuthService authService;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_jd_sms;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        authService = retrofit.create(AuthService.class);

        // These extras are filled by JDAccountFragment.openSmsPage. A missing extra leaves its
        // field null, and that null is sent with the requests.
        Intent intent = getActivity().getIntent();
        account = intent.getStringExtra("account");
        password = intent.getStringExtra("password");
        token = intent.getStringExtra("token");
        website = intent.getStringExtra("website");

        btnSmsCaptcha.setOnClickListener(view -> {
            onResendClicked(view);
        });
        btnConfirm.setOnClickListener(view -> {
            onConfirmClicked(view);
        });
    }

    private void onResendClicked(View view) {
        requestSmsCode();
    }

    private void onConfirmClicked(View view) {
        submitSmsCode();
    }

    /**
     * No code is requested when the page opens. A request is made only when the user taps the
     * button, or when a submit returns NEED_SMS_CAPTCHA.
     */
    private void requestSmsCode() {
        showLoading();
        addRequest(
                "telecom/captcha/v2",
                authService.getSMSCode(token, password, website),
                o -> {
                    onSmsCodeSent(o);
                },
                o -> {
                    onSmsRequestError(o);
                }
        );
    }

    private void onSmsCodeSent(ContentWrapper response) throws Exception {
        hideLoading();
        SMSCaptchaEntity entity = (SMSCaptchaEntity) response.getContent();
        // The countdown starts only after a successful send. A failed request leaves the button
        // untouched so the user can retry.
        btnSmsCaptcha.start();
    }

    private void onSmsRequestError(Throwable error) throws Exception {
        hideLoading();
        CommonDialog.showConfirm(getContext(), error.getMessage());
    }

    /**
     * The code is trimmed, so whitespace-only input counts as empty. Empty input shows a hint and
     * sends no request.
     */
    private void submitSmsCode() {
        String smsCode = editSMS.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.showResource(getContext(), R.string.authJD_hint);
            return;
        }

        showLoading();
        addRequest(
                "ecommerce/submit",
                authService.jdAuth(account, password, website, smsCode),
                o -> {
                    onSubmitResponse(o);
                },
                o -> {
                    onSubmitError(o);
                }
        );
    }

    private void onSubmitResponse(ContentWrapper response) throws Exception {
        hideLoading();

        JDEntity jdEntity = (JDEntity) response.getContent();
        String status = jdEntity.getStatus();
        // Another code is requested right away. Any status other than these two keeps the page
        // open with no message.
        if ("NEED_SMS_CAPTCHA".equals(status)) {
            requestSmsCode();
        } else if ("OK".equals(status) && jdEntity.isFinish()) {
            ToastUtil.showResource(getContext(), R.string.authJD_authSuccess);
            getActivity().onBackPressed();
        }
    }

    private void onSubmitError(Throwable error) throws Exception {
        hideLoading();
        CommonDialog.showConfirm(getContext(), error.getMessage());
    }
}
