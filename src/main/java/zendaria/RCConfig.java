package zendaria;

import android.content.Context;

import zendaria.modules.License;

public class RCConfig {
    static {
        // Runs once when the class is first used, so the native library is loaded before any
        // instance exists.
        System.loadLibrary("zendaria");
    }

    private static RCConfig instance;

    public static RCConfig getInstance() {
        if(instance != null)
            return instance;
        else {
            instance = new RCConfig();
            return instance;
        }
    }

    static Context appContext;

    /**
     * Checks the licence; the risk manager starts only once the licence holds.
     */
    public static void start(Context context) {
        appContext = context.getApplicationContext();
        getInstance().licenseChecker = new License(appContext, new RCConfigLicenseCallback());
        getInstance().licenseChecker.verifyLicense();
    }

    private License licenseChecker = null;

    /**
     * A negative value never counts down to 0, so the scan loop does not stop on it. A positive
     * value is the number of passes.
     */
    public Integer remaining = -1;

    /**
     * Read by substring. Removing a word turns off that stage of the worker.
     */
    public String scanMode = "userid-info-scan";

    public Boolean enabled = true;

    public static class Status {
        public static String statusValid = "valid";
        public static String licenseValid = "valid";
    }
}
