package com.solmero.android.upgrade.content;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solmero.android.network.Entity;

/**
 * The newest release the upgrade server knows for the app: its version code (upperVersion), its
 * version name (currentVersion), where to get it (link) and the MD5 of the APK. An empty md5
 * means the link is a page to open in a browser.
 */
public class UpgradeInfo implements Entity {
    @JsonProperty
    private String link;
    @JsonProperty
    private String md5;
    @JsonProperty
    private int upperVersion;
    @JsonProperty
    private String currentVersion;
    @JsonProperty
    private String description;

    public String getLink() {
        return link;
    }

    public String getMd5() {
        return md5;
    }

    public int getUpperVersion() {
        return upperVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getDescription() {
        return description;
    }
}
