package com.welronix.bpo.service.loan;

import com.solmero.android.network.Entity;

/**
 * Reply of the mobile-carrier authorisation: status OK, NEED_SMS_CAPTCHA, NEED_QUERY_PASSWORD,
 * NEED_PIC_CAPTCHA, PIC_CAPTCHA_ERROR or NEED_APPLY_CAPTCHA; applyVo carries the token and website
 * the SMS step hands back.
 */
public class TelAuthEntity implements Entity {
    public String status;
    public ApplyVo applyVo;

    public String getStatus() {
        return status;
    }

    public ApplyVo getApplyVo() {
        return applyVo;
    }

    public static class ApplyVo implements Entity {
        public String token;
        public String website;

        public String getToken() {
            return token;
        }

        public String getWebsite() {
            return website;
        }
    }
}
