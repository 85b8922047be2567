package com.solmero.android.common;

import android.content.Context;
import android.util.Log;

/**
 * Logs exceptions: the ones the app catches and reports, and, once installed, the uncaught ones
 * before the default handler ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != instance) {
            instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
    }

    /**
     * @param uncaught whether the exception ends the thread (else the app caught it and goes on)
     */
    public void handleException(Throwable ex, boolean uncaught) {
        Log.e(TAG, uncaught ? "uncaught exception" : "caught exception", ex);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex, true);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
