/*
 * Keeps static login state and helpers: an account name and password held in memory, a JWT saved
 * in default preferences and copied into the network Authorization header, and a logout routine.
 */
package com.solmero.android.fastlogin;

import android.content.Context;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.fastlogin.net.DefaultLoginService;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.user.UserStatus;

/**
 * Account utility class.
 */
public class FastLogin {
  private static String accountName = "";
  private static String accountPassword = "";

  public static void logout(Context context) {
    // Both callbacks are empty, so the server logout result is ignored and the local logout below
    // runs either way.
    new DefaultLoginService(context).logout().subscribe(meta -> {},
      err -> {
      });
    UserStatus.setReady(false);
    UserStatus.logout();
    OttoBus.post("com.solmero.android.common.ACTION_LOGGED_OUT", null);
  }

  public static void setAccountName(String accountName) {
    FastLogin.accountName = accountName;
  }

  public static void setAccountPassword(String accountPassword) {
    FastLogin.accountPassword = accountPassword;
  }

  public static String getAccountName() {
    return accountName;
  }

  public static String getAccountPassword() {
    return accountPassword;
  }

  public static void attachAuthHeader() {
    // With no saved token, an empty value is passed as the header.
    String authHeader = UserStorageUtils.getDefaultPreferences().getString("key_last_jwt_token", "");
    NetworkFactory.addHeader("Authorization", authHeader);
  }

  public static boolean saveJwtToken(String token) {
    // commit writes synchronously and reports success; attachAuthHeader later reads the token
    // under the same key.
    return UserStorageUtils.getDefaultPreferences().edit().putString("key_last_jwt_token", token).commit();
  }
}
