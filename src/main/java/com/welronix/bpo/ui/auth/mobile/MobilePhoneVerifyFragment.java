/*
 * Collects a phone number and a service password and submits them to telAuth. The phone field is
 * prefilled from the logged-in user when one exists. An OK reply closes the screen.
 * NEED_SMS_CAPTCHA opens the SMS step in BlankActivity, passing phone, password, token and website
 * as extras, then closes this screen. The other listed statuses show the raw status text. The
 * forget-password link opens the carrier instruction layout in BlankActivity, and the eye checkbox
 * toggles password visibility. Analytics events go through EventUtils on resume, submit click,
 * forget click and each reply that reaches the result handler.
 */
package com.welronix.bpo.ui.auth.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.service.loan.AuthService;
import com.welronix.bpo.service.loan.TelAuthEntity;
import com.welronix.bpo.util.EventUtils;

public class MobilePhoneVerifyFragment extends BaseFragment implements View.OnClickListener {

    @Res
    private MyEditText editPhone;//手机号
    @Res
    private MyEditText editPassword;//服务密码
    @Res
    private View tvForget;//忘记密码
    @Res
    private CheckBox cbEye;
    @Res
    private TextView tvFailure;
    @Res
    private Button btnCommit;

    private AuthService authService;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_auth_mobile_phone;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Pan mode shifts the window so the focused field stays above the soft keyboard instead of
        // resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        btnCommit.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvFailure.setOnClickListener(this);
        cbEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                onPasswordVisibilityChanged(buttonView, isChecked);
            }
        });
        authService = retrofit.create(AuthService.class);
        // Guards against no logged-in user; the field is filled only for a non-empty phone, with
        // the cursor placed after the last digit.
        String phone = UserStatus.getUser() != null ? UserStatus.getUser().getPhone() : null;
        if (!TextUtils.isEmpty(phone)) {
            editPhone.setText(phone);
            editPhone.setSelection(phone.length());
        }
    }

    private void onPasswordVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
        // Both the visible and the hidden variant are set together with the text class.
        editPassword.setInputType(isChecked ?
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Puts the cursor back after the last character once the input type has been swapped.
        editPassword.setSelection(editPassword.getText().length());
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v == btnCommit) {
            submit();
            // Tracked after submit returns, so the click is recorded even when validation stops it
            // and no request is sent.
            EventUtils.trackEvent(getActivity(), EventUtils.phoneSubmitClick);
        }
        // A plain if rather than else-if; since v is a single view, at most one of these branches
        // matches.
        if (v == tvForget) {
            EventUtils.trackEvent(getActivity(), EventUtils.phoneForgetClick);
            Intent intent = new Intent(getContext(), BlankActivity.class);
            intent.putExtra("title", getString(R.string.obtainPWD_title));
            intent.putExtra("layoutId", R.layout.activity_obtain_pwd);
            startActivity(intent);
        } else if (v == tvFailure) {
        }
    }

    /**
     * 手机运营商认证
     */
    private void submit() {
        String phone = editPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showResource(getContext(), R.string.mobilePhone_phoneHint);
            return;
        }
        String password = editPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showResource(getContext(), R.string.mobilePhone_passwordHint);
            return;
        }
        showLoading();
        // The lambda captures phone and password so a NEED_SMS_CAPTCHA reply can hand them on to
        // the SMS screen.
        addRequest("telAuth/submit", authService.telAuth(phone, password),
                result -> handleAuthResult(phone, password, result),
                throwable -> handleAuthError(throwable));
    }


    final void handleAuthResult(String phone, String password, ContentWrapper wrapper) throws Exception {
        // Logged before the status is checked, so every reply that reaches this handler counts,
        // including ones that are not OK.
        EventUtils.trackEvent(getActivity(), EventUtils.phoneSubmitSuccess);
        hideLoading();
        TelAuthEntity result = (TelAuthEntity) wrapper.getContent();
        String status = result.getStatus();
        if ("OK".equals(status)) {
            ToastUtil.showResource(getContext(), R.string.mobilePhone_authSuccess);
            getActivity().onBackPressed();
        } else if ("NEED_SMS_CAPTCHA".equals(status)) { //进入短信认证界面
            // applyVo may be null; navigateToSmsVerify then sends no token or website.
            navigateToSmsVerify(phone, password, result.getApplyVo());
        } else if ("NEED_QUERY_PASSWORD".equals(status)) {
            // These statuses have no screen of their own, so the status string itself is shown as
            // a toast.
            ToastUtil.show(getContext(), status);
        } else if ("NEED_PIC_CAPTCHA".equals(status)
                || "PIC_CAPTCHA_ERROR".equals(status)
                ) {
            ToastUtil.show(getContext(), status);
        } else if ("NEED_APPLY_CAPTCHA".equals(status)) {
            ToastUtil.show(getContext(), status);
        }
    }

    final void handleAuthError(Throwable throwable) throws Exception {
        hideLoading();
        CommonDialog.showConfirm(getContext(), throwable.getMessage());
    }

    private void navigateToSmsVerify(String phone, String password, TelAuthEntity.ApplyVo applyVo) {
        Intent intent = new Intent(getContext(), BlankActivity.class);
        intent.putExtra("title", getString(R.string.mobilePhoneSMS_title));
        intent.putExtra("layoutId", R.layout.activity_mobile_phone_sms);
        intent.putExtra("phone_number", phone);
        intent.putExtra("mobile_password", password);
        // When absent, the SMS screen reads token and website as null.
        if (applyVo != null) {
            intent.putExtra("token", applyVo.getToken());
            intent.putExtra("website", applyVo.getWebsite());
        }
        startActivity(intent);
        // Closes this screen right after launching the SMS step.
        getActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires on every resume, including a return from the forget-password page.
        EventUtils.trackEvent(getActivity(), EventUtils.phoneClick);
    }
}
