/*
 * Runs the SMS-code step of phone carrier authentication for the phone number and service password
 * passed in the activity's intent. Opening the screen starts a 60-second countdown on the resend
 * button. Resend calls getSMSCode with the shared token, password and website fields, and restarts
 * the countdown when the call succeeds. Confirm sends the code with all four values to telAuth. A
 * NEED_SMS_CAPTCHA reply with apply data swaps in a new token and website and requests a fresh
 * code; OK shows success and closes the screen.
 */
package com.welronix.bpo.ui.auth.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.CountDownButton;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.StringUtils;
import com.welronix.bpo.service.loan.AuthService;
import com.welronix.bpo.service.loan.SMSCaptchaEntity;
import com.welronix.bpo.service.loan.TelAuthEntity;

public class MobilePhoneSMSFragment extends BaseFragment implements View.OnClickListener {

    @Res
    private MyEditText editSMS;
    @Res
    private Button btnConfirm;
    @Res
    private CountDownButton btnSmsCaptcha;
    @Res
    private TextView tvDesc;

    private AuthService authService;
    private String phoneNumber;
    private String mobilePassword;
    /**
     * Read by both requestSmsCaptcha and submitTelAuth, so a value replaced in handleTelAuthResult
     * is used by the next resend and the next submit.
     */
    private String token;
    private String website;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_auth_mobile_phone_sms;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        btnSmsCaptcha.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        // Extras that are absent come back as null. Token and website come from the first
        // NEED_SMS_CAPTCHA reply; a later one replaces them.
        Intent intent = getActivity().getIntent();
        phoneNumber = intent.getStringExtra("phone_number");
        mobilePassword = intent.getStringExtra("mobile_password");
        token = intent.getStringExtra("token");
        website = intent.getStringExtra("website");
        tvDesc.setText(getString(R.string.mobilePhoneSMS_desc, StringUtils.formatPhone(phoneNumber)));
        btnSmsCaptcha.setDuration(60 * 1000L);  //60秒
        // The countdown starts on entry without any captcha request being made from this screen.
        btnSmsCaptcha.start();
        // Created in init, before any click can start a request that uses it.
        authService = retrofit.create(AuthService.class);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v == btnSmsCaptcha) {
            requestSmsCaptcha();
        } else if (v == btnConfirm) {
            submitTelAuth();
        }
    }

    /**
     * 手机运营商认证
     */
    private void submitTelAuth() {
        // Trimmed, so input made only of spaces counts as empty and shows the hint instead of
        // being sent.
        String sms = editSMS.getText().toString().trim();
        if (TextUtils.isEmpty(sms)) {
            ToastUtil.showResource(getContext(), R.string.mobilePhoneSMS_hint);
            return;
        }
        showLoading();
        //手机认证
        addRequest("/telAuth/submit", authService.telAuth(phoneNumber, mobilePassword, sms,
                token, website), result -> handleTelAuthResult(result),
                throwable -> handleTelAuthError(throwable));
    }

    private void handleTelAuthResult(ContentWrapper wrapper) throws Exception {
        hideLoading();
        TelAuthEntity result = (TelAuthEntity) wrapper.getContent();
        String status = result.getStatus();
        // Any status other than these two only hides the loading indicator.
        if ("NEED_SMS_CAPTCHA".equals(status)) {
            // Without apply data, the reply changes no field and no new code is requested.
            if (result.getApplyVo() != null) {
                token = result.getApplyVo().getToken();
                website = result.getApplyVo().getWebsite();
                requestSmsCaptcha();
            }
        } else if ("OK".equals(status)) {
            ToastUtil.showResource(getContext(), R.string.mobilePhone_authSuccess);
            // Leaves the SMS screen once the carrier accepts the code.
            getActivity().onBackPressed();
        }
    }

    private void handleTelAuthError(Throwable throwable) throws Exception {
        hideLoading();
        CommonDialog.showConfirm(getContext(), throwable.getMessage());
    }

    /**
     * 获取短信验证码
     */
    private void requestSmsCaptcha() {
        showLoading();
        addRequest("telecom/captcha/v2", authService.getSMSCode(token, mobilePassword, website),
                result -> handleSmsCaptchaResult(result),
                throwable -> handleSmsCaptchaError(throwable));
    }

    private void handleSmsCaptchaResult(ContentWrapper wrapper) throws Exception {
        hideLoading();
        SMSCaptchaEntity result = (SMSCaptchaEntity) wrapper.getContent();
        // The countdown restarts only after the server answers; on error a toast shows and the
        // countdown is left as it was.
        btnSmsCaptcha.start();
    }

    private void handleSmsCaptchaError(Throwable throwable) throws Exception {
        hideLoading();
        ToastUtil.show(getContext(), throwable.getMessage());
    }
}
