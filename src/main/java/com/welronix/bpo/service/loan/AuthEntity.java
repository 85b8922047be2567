package com.welronix.bpo.service.loan;

import com.solmero.android.network.Entity;

/**
 * A checking item the loan product asks for; name is the item key (IDENTITY_CARD_INFO, BASE_INFO, ...).
 */
public class AuthEntity implements Entity {
    public String name;

    public String getName() {
        return name;
    }
}
