// Stand-in for the Megvii (Face++) licence manager (com.megvii.licensemanager, not served by Maven
// Central): a product licence the Manager fetches for.
package com.megvii.licensemanager;

public interface ILicenseManager {
    /** Takes a licence reply from the licence server; the stand-in never receives one. */
    long setLicense(String license);
}
