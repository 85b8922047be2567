package com.welronix.bpo.service.draccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solmero.android.common.utils.Log;
import com.solmero.android.encrypt.EncryptUtils;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.router.Router;
import com.solmero.android.user.UserStatus;
import com.welronix.bpo.common.JWTPrefs;
import com.welronix.bpo.common.URLChooser;

/**
 * The app's entry to the account libraries: their set-up, the login screen and logout.
 */
public class DRAccountUtils {
    /**
     * The public key (Base64 X.509, in assets) the account forms are encrypted with.
     */
    public static final String RSA_PUBLIC_KEY_FILE = "rsa_public_key.txt";
    public static final String ACTION_LOGIN = "com.solmero.android.account.ACTION_LOGIN";

    /**
     * Points the account library (and the fast-login URLs resolved through it) at the current API
     * host and loads the form encryption key.
     */
    public static void initAuthEnvironment(Context context) {
        EncryptUtils.setRsaFile(RSA_PUBLIC_KEY_FILE);
        com.solmero.android.account.utils.AuthUrlBuilder.setBaseUrl(URLChooser.getBaseUrl());
    }

    public static boolean isLoggedIn() {
        return UserStatus.isReady() && !TextUtils.isEmpty(UserStatus.getToken());
    }

    public static void startLogin(Context context) {
        Intent intent = createLoginIntent(context);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startLogin(Activity activity, int requestCode) {
        activity.startActivityForResult(createLoginIntent(activity), requestCode);
    }

    public static void startLoginForResult(Activity activity, int requestCode) {
        startLogin(activity, requestCode);
    }

    /**
     * Ends the session on the server and here: token, user and the saved JWT go; listeners get
     * ACTION_LOGGED_OUT.
     */
    public static void logout(Context context) {
        JWTPrefs.clearToken();
        // The server logout goes out in the background, after the header below is gone: it keeps
        // the session it ends.
        NetworkFactory.keepHeaderFor(com.solmero.android.fastlogin.utils.AuthUrlBuilder.buildUrl(
                context.getString(com.solmero.android.fastlogin.R.string.drfastlogin_config_api_logout)), "Authorization");
        try {
            Router.routerUri().fastLogout(context);
        } catch (Exception e) {
            Log.logThrowable("DRAccountUtils", e);
        }
        NetworkFactory.addHeader("Authorization", null);
    }

    private static Intent createLoginIntent(Context context) {
        return new Intent(ACTION_LOGIN).setPackage(context.getPackageName());
    }
}
