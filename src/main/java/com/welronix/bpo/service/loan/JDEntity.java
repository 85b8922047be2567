package com.welronix.bpo.service.loan;

import com.solmero.android.network.Entity;

/**
 * Reply of the e-commerce (JD) authorisation: status OK or NEED_SMS_CAPTCHA, the token for the SMS
 * step, and finish once the collection is done.
 */
public class JDEntity implements Entity {
    public String status;
    public String token;
    public boolean finish;

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public boolean isFinish() {
        return finish;
    }
}
