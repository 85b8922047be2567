package zendaria.utils;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.i("zendaria", message);
    }
}
