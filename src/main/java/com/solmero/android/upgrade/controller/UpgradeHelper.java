package com.solmero.android.upgrade.controller;

import android.text.TextUtils;

import com.solmero.android.upgrade.content.UpgradeInfo;

/**
 * Keeps the result of the last upgrade check for the download and install steps.
 */
public class UpgradeHelper {
    private static UpgradeInfo upgradeInfo;

    public static UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    static void setUpgradeInfo(UpgradeInfo info) {
        upgradeInfo = info;
    }

    /**
     * An upgrade is offered when the server names a release with a higher version code than the
     * installed one, and a link to it.
     */
    static boolean isUpgradeNeeded(UpgradeInfo info, int installedVersionCode) {
        return info != null && !TextUtils.isEmpty(info.getLink()) && info.getUpperVersion() > installedVersionCode;
    }
}
