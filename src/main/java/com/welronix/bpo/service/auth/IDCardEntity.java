/*
 * Carries the name, ssn, address, signPlace and deadLine values that the card info GET returns.
 */
package com.welronix.bpo.service.auth;

import com.solmero.android.network.Entity;

@SuppressWarnings("unused")
public class IDCardEntity implements Entity {
    public String address;
    public String deadLine;
    public String name;
    public String signPlace;
    public String ssn;
}
