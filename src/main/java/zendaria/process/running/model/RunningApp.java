package zendaria.process.running.model;

/**
 * A running process of an app, and whether it is in the foreground.
 */
public class RunningApp {
    private final String packageName;
    public final boolean foreground;

    public RunningApp(String packageName, boolean foreground) {
        this.packageName = packageName;
        this.foreground = foreground;
    }

    public String getPackageName() {
        return packageName;
    }
}
