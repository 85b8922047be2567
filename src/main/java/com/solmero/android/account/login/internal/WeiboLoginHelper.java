/*
 * Runs Weibo SSO authorization and passes the token to loginCallback. login builds AuthInfo with
 * the redirect URL and scope list, creates an SsoHandler and attaches a WeiboLoginListener. That
 * listener reports a boolean result plus token fields through a lambda. The hosting activity must
 * forward onActivityResult so the SsoHandler can finish and fire the listener. A successful result
 * becomes ThirdPartyInfo with source WEIBO, while any failure or cancel only hides loading.
 */
package com.solmero.android.account.login.internal;

import android.content.Intent;
import android.os.Bundle;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.common.utils.Log;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.widgets.ToastUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboLoginHelper {
    ThirdPartyLogin loginCallback;
    BaseActivity activity;
    /**
     * Weibo app id read from Account.Login when the helper is constructed; later config changes
     * are not picked up.
     */
    private String appKey;
    private AuthInfo authInfo;
    /**
     * Set by login and read by onActivityResult; it stays null until login runs.
     */
    private SsoHandler ssoHandler;

    /**
     * WeiboLoginHelper 构造器
     */
    public WeiboLoginHelper(BaseActivity activity, ThirdPartyLogin loginCallback) {
        this.activity = activity;
        this.loginCallback = loginCallback;
        appKey = Account.Login.getInstance().getWeiboAppId();
    }

    /**
     * 微博授权登录
     */
    public void login() {
        // 创建授权认证信息
        authInfo = new AuthInfo(activity, appKey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // SSO 授权
        ssoHandler = new SsoHandler(activity, authInfo);
        WeiboLoginListener listener = new WeiboLoginListener();
        // The lambda ignores the code argument. On success, requestSource is the account's current
        // access token rather than a Weibo value.
        listener.setCallBackListener((result, code, accessToken, expiresIn, uid) -> {
            if (result) {
                // 解析授权信息
                ThirdPartyInfo info = new ThirdPartyInfo().source("WEIBO")
                        .accessToken(accessToken)
                        .expiresIn(expiresIn)
                        .openId(uid)
                        .requestSource(Account.Login.getInstance().getAccessToken());

                loginCallback.onThirdPartyInfo(info);
            } else {
                activity.hideLoading(true);
            }
        });
        // If authorize throws, the stack trace is printed and a "Weibo not responding" toast is
        // shown.
        try {
            ssoHandler.authorize(listener);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showResource(activity, R.string.drlogin_weiboNotResponse);
        }

        // Loading is hidden as soon as authorize returns, even though the listener's result
        // arrives later through onActivityResult.
        activity.hideLoading(true);
    }

    /**
     * Safe to call before login; it forwards nothing until ssoHandler exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 微博 OpenAPI 回调接口。
     */
    static class WeiboLoginListener implements WeiboAuthListener {
        /**
         * Set by login before authorize runs; the failure paths below call it without a null
         * check.
         */
        private WeiboLoginCallBackListener callBackListener;

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid session alone is not enough: access_token, expires_in and uid must also be
            // present as strings, or the failure call at the end runs.
            if (mAccessToken.isSessionValid()) {
                String accessToken = values.getString("access_token");
                String expiresIn = values.getString("expires_in");
                String uid = values.getString("uid");
                if (accessToken != null && expiresIn != null && uid != null) {
                    if (callBackListener != null) {
                        callBackListener.onLoginResult(true, "WEIBO", accessToken, expiresIn, uid);
                        Log.debug("WEIBO", "Weibo login successfully.");
                        return;
                    }
                } else {
                    Log.info("WEIBO", "Weibo login fails.");
                }
            } else {
                Log.info("WEIBO", values.getString("code"));
            }
            // Reached for an invalid session, a missing field, or when no callBackListener is set
            // on the success path.
            callBackListener.onLoginResult(false, null, null, null, null);
        }

        @Override
        public void onCancel() {
            Log.warn("WEIBO", "Weibo login cancelled.");
            callBackListener.onLoginResult(false, null, null, null, null);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.errorWithThrowable("WEIBO", "Weibo login failed.", e);
            callBackListener.onLoginResult(false, null, null, null, null);
        }

        public void setCallBackListener(WeiboLoginCallBackListener callBackListener) {
            this.callBackListener = callBackListener;
        }

        /**
         * result is true only on a complete success, which always passes "WEIBO" as code. Failures
         * pass false with every other argument null.
         */
        public interface WeiboLoginCallBackListener {
            void onLoginResult(boolean result, String code, String accessToken, String expiresIn,
                               String uid);
        }
    }

}
