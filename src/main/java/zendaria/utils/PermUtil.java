package zendaria.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class PermUtil {
    /**
     * Whether the app holds the permission; when it does not, the user is told which one the SDK
     * needs (the SDK has no activity to ask from).
     */
    public static boolean requestPermissionAndToast(Context context, String permission) {
        boolean granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            Utils2.showToast(context, "Permission needed: " + permission);
        }
        return granted;
    }
}
