package com.solmero.android.user;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.UserStorageUtils;

/**
 * Provide User status methods.
 */
public class UserStatus {

    /**
     * Current session token.
     */
    private static String sessionToken;

    /**
     * Status is ready.
     */
    private static boolean ready = false;

    /**
     * Current session user.
     */
    private static User currentUser;

    /**
     * Flag to check saved users has been loaded into memory.
     */
    private static boolean userLoaded = false;

    /**
     * Logout and clear stored user information.
     */
    public static void logout() {
        SharedPreferences userPreferences = UserStatus.getUserPreferences();
        setUser(null);
        sessionToken = null;
        ready = false;
        saveUser(null);
        userPreferences.edit().clear().apply();
        // The login tokens are kept in the default preferences.
        UserStatus.getDefaultPreferences().edit().clear().apply();
    }

    /**
     * @return current user.
     */
    public static User getUser() {
        if (!userLoaded) {
            userLoaded = true;
            currentUser = loadUser();
        }

        return currentUser;
    }

    /**
     * Set current user.
     *
     * @param currentUser
     *            current user
     */
    public static void setUser(User currentUser) {
        UserStatus.currentUser = currentUser;
        saveUser(currentUser);
    }

    /**
     * @return ready status
     */
    public static boolean isReady() {
        return ready;
    }

    /**
     * Set ready status.
     *
     * @param ready
     *            ready status
     */
    public static void setReady(boolean ready) {
        UserStatus.ready = ready;
    }

    /**
     * @return session token.
     */
    public static String getToken() {
        return sessionToken;
    }

    /**
     * Set current session token.
     *
     * @param token
     *            token string
     */
    public static void setToken(String token) {
        sessionToken = token;
    }

    /**
     * Get application preferences by current stored user, if not loaded or no
     * user been logged in yet, load the default shared preferences.
     *
     * @return the current user's preferences, or the default preferences.
     */
    public static SharedPreferences getUserPreferences() {
        return getUser() == null || TextUtils.isEmpty(getUser().getAid()) ? getDefaultPreferences()
                : UserStorageUtils.getPreferences(AppContext.getContext(), "sharedPreferenceWithUser" + getUser().getAid());
    }

    /**
     * @return Default application shared preferences
     */
    public static SharedPreferences getDefaultPreferences() {
        return UserStorageUtils.getDefaultPreferences();
    }

    /**
     * Save user into user storage.
     *
     * @param user
     *            Target User
     */
    private static synchronized void saveUser(User user) {
        UserStorageUtils.writeObject(AppContext.getContext(), "drUserKey", user);
    }

    /**
     * Load user from user storage.
     *
     * @return User been stored.
     */
    private static synchronized User loadUser() {
        return (User) UserStorageUtils.readObject(AppContext.getContext(), "drUserKey");
    }

}
