package com.welronix.bpo.service.loan;

import com.solmero.android.network.Entity;

/**
 * Reply of an SMS code request; the app reads nothing from it.
 */
public class SMSCaptchaEntity implements Entity {
}
