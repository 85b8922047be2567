package com.welronix.bpo.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadTaskExecutor {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        HANDLER.post(task);
    }
}
