package zendaria.modules;

import android.content.Context;

import java.util.List;

import zendaria.process.running.RunningAppsProvider;
import zendaria.process.running.model.RunningApp;
import zendaria.utils.Utils2;

public class ForegroundAppCheck {
    public static boolean isAppForeground(Context context, String packageName) {
        List<RunningApp> apps = RunningAppsProvider.getRunningApps(context);
        for (RunningApp app: apps) {
            if (app.getPackageName().equals(packageName) && app.foreground) {
                return true;
            }
        }
        return false;
    }

    /**
     * Risky only when both checks agree the app is not in the foreground.
     */
    public static boolean isRiskyEnvironment(Context context) {
        boolean isApiPublicVisibility = !Utils2.isAppInForeground(context);

        return isApiPublicVisibility && !isAppForeground(context, context.getPackageName());
    }
}
