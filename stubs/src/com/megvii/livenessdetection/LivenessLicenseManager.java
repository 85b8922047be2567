// Stand-in for the Megvii (Face++) liveness licence (com.megvii.livenessdetection, not served by
// Maven Central). It always refuses: checkCachedLicense() reports no valid licence (0), whatever
// is handed to it.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

    public LivenessLicenseManager(Context context) {
    }

    @Override
    public long setLicense(String license) {
        return 0;
    }

    /** Expiry time of the cached licence, 0 when there is none. */
    public long checkCachedLicense() {
        return 0;
    }
}
