package com.solmero.android.account.utils;

import com.solmero.android.common.utils.UserStorageUtils;

public class SyncTokenHelper {

    /**
     * Stores the token when the account protection option is enabled.
     *
     * @param token The user token.
     */
    public static void saveToken(String token) {
        // An unset option reads as 0 and skips saving; any nonzero value enables it.
        int option = UserStorageUtils.getDefaultPreferences()
                .getInt("drprotection_key_account_protection_option", 0);
        if (option != 0) {
            // apply() writes asynchronously, so the value may not be on disk when this returns.
            UserStorageUtils.getDefaultPreferences().edit()
                    .putString("drprotection_key_user_token", token)
                    .apply();
        }
    }
}
