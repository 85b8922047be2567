package zendaria.process.running;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import zendaria.process.running.model.RunningApp;

public class RunningAppsProvider {
    /**
     * The processes the system lists for this app (other apps' are hidden from it since Android
     * 5.1), named by process name.
     */
    public static List<RunningApp> getRunningApps(Context context) {
        List<RunningApp> apps = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                apps.add(new RunningApp(process.processName,
                        process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
            }
        }
        return apps;
    }
}
