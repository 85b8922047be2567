// Stand-in for the Megvii (Face++) licence manager (com.megvii.licensemanager, not served by Maven
// Central). A licence service is not rebuilt: this stand-in asks no licence server and grants
// nothing, so every registered licence stays unlicensed and the app takes its "init failed" path.
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Manager {
    private final List<ILicenseManager> licenseManagers = new ArrayList<>();

    public Manager(Context context) {
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
        licenseManagers.add(licenseManager);
    }

    /** Returns the licence server's reply; there is none, so nothing is granted. */
    public String takeLicenseFromNetwork(String uuid) {
        return null;
    }
}
