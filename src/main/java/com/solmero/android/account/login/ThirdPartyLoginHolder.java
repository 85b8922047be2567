/*
 * Keeps one ThirdPartyInfo in a static slot for the whole process. hold replaces the slot, and
 * clear empties it. getInfo throws a NullPointerException when nothing is held, so callers must
 * check hasInfo first.
 */
package com.solmero.android.account.login;

public class ThirdPartyLoginHolder {
    private static ThirdPartyLoginHolder instance;
    private ThirdPartyInfo info;

    private ThirdPartyLoginHolder(ThirdPartyInfo info) {
        this.info = info;
    }

    public static void hold(ThirdPartyInfo info) {
        instance = new ThirdPartyLoginHolder(info);
    }

    public static boolean hasInfo() {
        return instance != null && instance.info != null;
    }

    public static ThirdPartyInfo getInfo() {
        return instance.info;
    }

    public static void clear() {
        instance = null;
    }
}
