/*
 * Holds one String-to-String map of bank acronyms as getSupportBanks returns it; the map is null
 * until filled.
 */
package com.welronix.bpo.service.bankcard;

import com.solmero.android.network.Entity;

import java.util.Map;

public class SupportBanksEntity implements Entity {
    private Map<String, String> banksAcronym;

    public Map<String, String> getBanksAcronym() {
        return banksAcronym;
    }
}
