package com.welronix.bpo.service.loan;

import com.solmero.android.network.Entity;

/**
 * The borrower's state of one checking item: status PENDING, VALID or INVALID; a VALID item counts
 * only before expireDate (epoch millis).
 */
public class AuthInfoEntity implements Entity {
    public String name;
    public String status;
    public long expireDate;

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public long getExpireDate() {
        return expireDate;
    }
}
