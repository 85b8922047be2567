/*
 * Runs QQ sign-in and turns its outcome into ThirdPartyInfo for loginCallback. login lazily
 * creates the Tencent instance, shows loading, logs out any still-valid session and starts an
 * authorization with scope "all". The hosting activity must forward onActivityResult here. That
 * routes the result to this object's own IUiListener methods, which behave like the inline
 * listener passed to tencent.login. On success, handleLoginResult stores the token on the shared
 * Tencent instance, then fetches the profile and hands onward either full or nickname-less info.
 * Cancelling clears tencent, so the next login builds a new instance.
 */
package com.solmero.android.account.login.internal;

import android.content.Intent;
import android.text.TextUtils;

import com.solmero.android.account.Account;
import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.common.utils.Log;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.widgets.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginHelper implements IUiListener {
    private BaseActivity activity;
    private Tencent tencent;
    /**
     * Receives the assembled ThirdPartyInfo; it is never called on cancel or authorization error.
     */
    private ThirdPartyLogin loginCallback;

    public QQLoginHelper(BaseActivity activity, ThirdPartyLogin loginCallback) {
        this.activity = activity;
        this.loginCallback = loginCallback;
    }

    public void login() {
        Log.info("dev", "test：login");
        // Created once and reused until a cancel sets it back to null; it uses the application
        // context and the configured QQ app id.
        if (tencent == null) {
            tencent =
                    Tencent.createInstance(Account.Login.getInstance().getQqAppId(), activity.getApplicationContext());
        }
        activity.showLoading(false);
        // Ending a live session first means every login call goes through a fresh authorization.
        if (tencent.isSessionValid()) {
            Log.info("dev", "test：isSessionValid");
            tencent.logout(activity);
        }
        tencent.login(activity, "all", new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Log.info("dev", "test：onComplete");
                handleLoginResult((JSONObject) o);
            }

            @Override
            public void onError(UiError uiError) {
                Log.info("dev", "test：login onError");
                activity.hideLoading(true);
                ToastUtil.show(activity, uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                Log.info("dev", "test：onCancel");
                tencent = null;
                activity.hideLoading(true);
            }
        });
    }

    /**
     * Does nothing before login has created tencent or after a cancel has cleared it. Otherwise
     * the result is dispatched to this object's listener methods.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onComplete(Object o) {
        Log.info("dev", "test：onComplete");
        handleLoginResult((JSONObject) o);
    }

    @Override
    public void onError(UiError uiError) {
        Log.info("dev", "test：login onError");
        activity.hideLoading(true);
        ToastUtil.show(activity, uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.info("dev", "test：onCancel");
        // Dropping the instance also makes onActivityResult ignore results until login runs again.
        tencent = null;
        activity.hideLoading(true);
    }

    /**
     * Loading is shown again here. On profile success or error it stays shown when the info is
     * passed to loginCallback, and only a profile cancel hides it.
     */
    private void handleLoginResult(JSONObject initValue) {

        activity.showLoading(false);

        String accessToken = initValue.optString("access_token");
        String expires = initValue.optString("expires_in");
        String openId = initValue.optString("openid");
        // Token, expiry and openid are applied only when all three are non-empty. Otherwise the
        // profile request runs with whatever token tencent already holds.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                && !TextUtils.isEmpty(openId)) {
            tencent.setAccessToken(accessToken, expires);
            tencent.setOpenId(openId);
        }
        UserInfo info = new UserInfo(activity, tencent.getQQToken());
        info.getUserInfo(new IUiListener() {

            @Override
            public void onComplete(Object o) {
                Log.info("dev", "test：onComplete");
                JSONObject initValue = (JSONObject) o;
                // expiresIn is taken from tencent.getExpiresIn() as a string, not from the raw
                // expires_in. requestSource carries the account's current access token.
                ThirdPartyInfo i = new ThirdPartyInfo().source("QQ")
                        .accessToken(tencent.getAccessToken())
                        .expiresIn(String.valueOf(tencent.getExpiresIn()))
                        .openId(tencent.getOpenId())
                        .nickName(initValue.optString("nickname"))
                        .requestSource(Account.Login.getInstance().getAccessToken());
                loginCallback.onThirdPartyInfo(i);
            }

            @Override
            public void onError(UiError uiError) {
                Log.info("dev", "test：onError");
                // A failed profile fetch still reports the login, just without a nickname.
                ThirdPartyInfo i = new ThirdPartyInfo().source("QQ")
                        .accessToken(tencent.getAccessToken())
                        .expiresIn(String.valueOf(tencent.getExpiresIn()))
                        .openId(tencent.getOpenId())
                        .requestSource(Account.Login.getInstance().getAccessToken());
                loginCallback.onThirdPartyInfo(i);
            }

            @Override
            public void onCancel() {
                activity.hideLoading(true);
            }
        });
    }
}
