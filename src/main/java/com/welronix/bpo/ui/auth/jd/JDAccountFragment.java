package com.welronix.bpo.ui.auth.jd;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.service.loan.AuthService;
import com.welronix.bpo.service.loan.JDEntity;
import com.welronix.bpo.util.EventUtils;

/**
 * 京东登录的fragment
 */

public class JDAccountFragment extends BaseFragment {
    @Res
    private MyEditText editPhone;
    @Res
    private MyEditText editPassword;
    @Res
    private Button btnCommit;
    @Res
    private CheckBox cbEye;

    private AuthService authService;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_jd_account;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Sets the host activity's window to pan instead of resize when the keyboard shows, so it
        // affects the whole screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        authService = retrofit.create(AuthService.class);

        btnCommit.setOnClickListener(view -> {
            onCommitClicked(view);
        });

        cbEye.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onPasswordVisibilityChanged(buttonView, isChecked);
        });
    }

    private void onCommitClicked(View view) {
        submitAccount();
    }

    @SuppressWarnings("ResourceType")
    final void onPasswordVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text. Unchecked sets the text class together with
        // the password variation so the input is masked again.
        editPassword.setInputType(
                isChecked ?
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : (InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD));

        // Moves the cursor back to the end after the input type changes, so further typing
        // appends.
        editPassword.setSelection(editPassword.getText().length());
    }

    /**
     * The account is checked before the password. The first empty field shows its hint and stops,
     * and no request is sent. Values are trimmed, so whitespace-only input counts as empty.
     */
    private void submitAccount() {
        String account = editPhone.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showResource(getContext(), R.string.authJD_accountHint);
            return;
        }

        String password = editPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showResource(getContext(), R.string.authJD_passwordHint);
            return;
        }

        showLoading();
        addRequest(
                "ecommerce/submit",
                authService.jdAuth(account, password, "jingdong"),
                o -> {
                    onAuthResponse(account, password, o);
                },
                o -> {
                    onAuthError(o);
                }
        );
    }

    /**
     * The success event is tracked before the status is read, so it counts every response that
     * reaches here. A status other than the two handled below leaves the screen open with no
     * message.
     */
    final void onAuthResponse(String account, String password, ContentWrapper response) throws Exception {
        EventUtils.trackEvent(getActivity(), EventUtils.jdSubmitSuccess);
        hideLoading();

        JDEntity jdEntity = (JDEntity) response.getContent();
        String status = jdEntity.getStatus();
        if ("NEED_SMS_CAPTCHA".equals(status)) {
            // The credentials and the returned token go to the SMS step, which needs them for the
            // captcha request and the final submit.
            openSmsPage(account, password, "jingdong", jdEntity.getToken());
        } else {
            //认证成功
            if ("OK".equals(status) && jdEntity.isFinish()) {
                ToastUtil.showResource(getContext(), R.string.authJD_authSuccess);
                getActivity().onBackPressed();
            }
        }
    }

    private void onAuthError(Throwable error) throws Exception {
        hideLoading();
        CommonDialog.showConfirm(getContext(), error.getMessage());
    }

    private void openSmsPage(String account, String password, String website, String token) {
        Intent intent = new Intent(getContext(), BlankActivity.class);
        intent.putExtra("layoutId", R.layout.activity_jd_sms);
        intent.putExtra("title", getString(R.string.authJD_title));
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        intent.putExtra("website", website);
        intent.putExtra("token", token);
        startActivity(intent);

        // Steps back from this screen after starting the SMS page.
        getActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, including when the user returns to this screen.
        com.welronix.bpo.util.EventUtils.trackEvent(getActivity(), EventUtils.jdClick);
    }
}
