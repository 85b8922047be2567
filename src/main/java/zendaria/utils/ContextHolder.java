package zendaria.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own storage: a named preferences file of the app.
 */
public class ContextHolder {
    private final SharedPreferences preferences;

    public ContextHolder(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
