// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth, not served by Maven Central). QQ
// sign-in is a third-party service that is not rebuilt: login() answers at once as QQ would after
// the user approves, with the identity held in SIGNED_IN_* (a test may set another one first).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static String SIGNED_IN_OPEN_ID = "qq-open-id-1";
    public static String SIGNED_IN_ACCESS_TOKEN = "qq-access-token-1";
    public static String SIGNED_IN_NICKNAME = "QQ user";
    public static String SIGNED_IN_EXPIRES_IN = "7776000";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Results come back through login's listener here, so there is nothing to deliver.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token.setOpenId(null);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        try {
            JSONObject response = new JSONObject()
                    .put("access_token", SIGNED_IN_ACCESS_TOKEN)
                    .put("expires_in", SIGNED_IN_EXPIRES_IN)
                    .put("openid", SIGNED_IN_OPEN_ID);
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public long getExpiresIn() {
        return token.getExpiresIn();
    }

    public String getOpenId() {
        return token.getOpenId();
    }
}
