// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served by Maven Central). Weibo sign-in is
// a third-party service that is not rebuilt: authorize() answers at once as Weibo would after the
// user approves, with the identity held in SIGNED_IN_* (a test may set another one first).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public static String SIGNED_IN_UID = "weibo-uid-1";
    public static String SIGNED_IN_ACCESS_TOKEN = "weibo-access-token-1";
    public static String SIGNED_IN_EXPIRES_IN = "157679999";

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        if (authInfo.getAppKey() == null || authInfo.getAppKey().isEmpty()) {
            throw new WeiboException("app key is missing");
        }
        Bundle values = new Bundle();
        values.putString("access_token", SIGNED_IN_ACCESS_TOKEN);
        values.putString("expires_in", SIGNED_IN_EXPIRES_IN);
        values.putString("uid", SIGNED_IN_UID);
        listener.onComplete(values);
    }

    /**
     * authorize answers directly here, so there is nothing to deliver.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
