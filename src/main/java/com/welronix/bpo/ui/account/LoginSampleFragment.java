/*
 * A sample screen for the account module that prepares the auth environment and wires three
 * buttons: account login, a credit page and Weibo login. A radio group switches the backend
 * environment by storing the new URL type in URLChooser, pushing its base URL into UrlBuilder and
 * resetting both Retrofit holders. Each time the fragment becomes visible, the login and credit
 * buttons are enabled or disabled from UserStatus.isReady().
 */
package com.welronix.bpo.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.account.login.internal.WeiboLoginHelper;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.URLChooser;
import com.welronix.bpo.service.draccount.DRAccountUtils;

public class LoginSampleFragment extends BaseFragment {

    @Res
    private Button btnLogin;
    @Res
    private Button btnWeibo;
    @Res
    private Button btnZhiMa;
    @Res
    private RadioGroup rgEnv;
    @Res
    private RadioButton rbProduction;
    @Res
    private RadioButton rbStage;
    @Res
    private RadioButton rbDemo;
    @Res
    private RadioButton rbDev;

    /**
     * Replaced on every Weibo click, so it always refers to the helper from the most recent
     * login() call.
     */
    private WeiboLoginHelper weiboLoginHelper;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_login_sample;
    }

    /**
     * Registers the click listeners and selects the environment radio button; the auth environment
     * is set up before any of this.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // auth
        DRAccountUtils.initAuthEnvironment(getContext());

        // btns
        btnLogin.setOnClickListener(view -> onLoginClick(view));
        btnZhiMa.setOnClickListener(view -> onZhimaClick(view));
        btnWeibo.setOnClickListener(v -> onWeiboClick(v));

        // init env
        initEnvSelection();
    }

    /* package */final void onLoginClick(View view) {
        loginWithDrAccount();
    }

    private void onZhimaClick(View view) {
        openZhimaCredit();
    }

    /* package */final void onWeiboClick(View v) {
        loginWithWeibo();
    }

    /**
     * Login and credit buttons are always in opposite states: when UserStatus.isReady() is true
     * the credit page is enabled and login is disabled, and the reverse when it is false.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        // zhima => logined
        btnZhiMa.setEnabled(UserStatus.isReady());
        // dr account login
        btnLogin.setEnabled(!UserStatus.isReady());
    }

    private void loginWithDrAccount() {
        DRAccountUtils.startLogin(getActivity());
    }

    /**
     * Opens BlankActivity with the credit layout and title passed as extras.
     */
    private void openZhimaCredit() {
        Intent intent = new Intent(getContext(), BlankActivity.class);
        intent.putExtra("layoutId", R.layout.activity_zhima_credit);
        intent.putExtra("title", getString(R.string.quotaCalculation_zhima));
        startActivity(intent);
    }

    /**
     * The cast needs the host activity to be a BaseActivity, otherwise a ClassCastException is
     * thrown.
     */
    private void loginWithWeibo() {
        weiboLoginHelper = new WeiboLoginHelper((BaseActivity) getActivity(), info -> logWeiboLoginSuccess(info));
        weiboLoginHelper.login();
    }

    /**
     * Static because it only logs the nickname under the "API" tag and touches no fragment state.
     */
    private static void logWeiboLoginSuccess(ThirdPartyInfo info) {
        Log.d("API", String.format("      weibo login success :   nickName: %s", info.getNickName()));
    }

    /**
     * Any type other than Product, STAGE or Demo selects rbDev.
     */
    private void initEnvSelection() {
        URLChooser.BaseURLType type = URLChooser.getUrlType();
        if (URLChooser.BaseURLType.Product == type) {
            rbProduction.setChecked(true);
        } else if (URLChooser.BaseURLType.STAGE == type) {
            rbStage.setChecked(true);
        } else if (URLChooser.BaseURLType.Demo == type) {
            rbDemo.setChecked(true);
        } else {
            rbDev.setChecked(true);
        }
        // The listener is attached only after the initial setChecked, so restoring the saved
        // selection does not trigger onEnvChanged and reset the network clients.
        rgEnv.setOnCheckedChangeListener((group, checked) -> onEnvChanged(group, checked));
    }

    /* package */final void onEnvChanged(RadioGroup group, int checked) {
        // An unknown radio id leaves the URL type unchanged, but applyEnvironment still runs.
        switch (checked) {
            case R.id.rbProduction:
                URLChooser.setUrlType(URLChooser.BaseURLType.Product);
                break;
            case R.id.rbStage:
                URLChooser.setUrlType(URLChooser.BaseURLType.STAGE);
                break;
            case R.id.rbDemo:
                URLChooser.setUrlType(URLChooser.BaseURLType.Demo);
                break;
            case R.id.rbDev:
                URLChooser.setUrlType(URLChooser.BaseURLType.Dev);
                break;
        }
        applyEnvironment();
    }

    /**
     * The base URL is pushed into UrlBuilder first and only then are both Retrofit holders reset.
     */
    private void applyEnvironment() {
        String baseUrl = URLChooser.getBaseUrl();
        UrlBuilder.setBaseUrl(baseUrl);

        // reset
        NetworkFactory.resetRetrofit();
        DRApplication.resetRetrofit();
    }

}
