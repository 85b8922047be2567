/*
 * Jackson-mapped network entity holding one string property, wine, which toString prints.
 */
package com.solmero.android.devicefingerprint.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RetrieveEntity implements Entity{

    @JsonProperty
    private String wine;

    @Override
    public String toString() {
        return "{ wine: " + wine + " }";
    }
}
