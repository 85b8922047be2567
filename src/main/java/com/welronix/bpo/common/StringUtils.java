package com.welronix.bpo.common;

public class StringUtils {
    /**
     * A phone number with its middle four digits masked, "138****5678"; a number too short to mask
     * is returned as it is.
     */
    public static String formatPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
