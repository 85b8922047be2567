/*
 * Holds server switches: a list of Android ID strings and an entry page string, both settable.
 * Each stays null until a parser or a setter fills it.
 */
package com.welronix.bpo.service.borrowerinfo;

import com.solmero.android.network.Entity;

import java.util.List;

public class SwitchController implements Entity{

    private List<String> androidId;

    private String entryPage;

    public List<String> getAndroidId() {
        return androidId;
    }

    public void setAndroidId(List<String> androidId) {
        this.androidId = androidId;
    }

    public String getEntryPage() {
        return entryPage;
    }

    public void setEntryPage(String entryPage) {
        this.entryPage = entryPage;
    }
}
