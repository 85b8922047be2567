/*
 * Carries the challenge and gt strings plus an integer success flag. Jackson fills it through the
 * no-argument constructor, or code can fill it directly through the three-argument one.
 */
package com.solmero.android.fastlogin.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GeeTestEntity implements Entity {

    private static final long serialVersionUID = 1L;

    @JsonProperty
    private String challenge;

    @JsonProperty
    private String gt;

    @JsonProperty
    private int success;

    public GeeTestEntity() {
    }

    public GeeTestEntity(String challenge, String gt, int success) {
        this.challenge = challenge;
        this.gt = gt;
        this.success = success;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getGt() {
        return gt;
    }

    /**
     * Only the value 1 counts as success; 0 or any other integer gives false.
     */
    public boolean isSuccess() {
        return success == 1;
    }

    @Override
    public String toString() {
        return "{ challenge: " + challenge + ", gt: " + gt + ", success: " + success + "}";
    }
}
