package com.solmero.android.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The application context, for code that has no context of its own. Set at the app's start.
 */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static void setContext(Context context) {
        init(context);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebugMode() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
