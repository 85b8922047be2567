package com.welronix.bpo.service.platform;

import com.solmero.android.network.Entity;

/**
 * Features switched on for the home page; {@code data.bigLoan} turns on the big-loan tab and
 * layouts.
 */
public class FeatureEntity implements Entity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Entity {
        private boolean bigLoan;

        public boolean isBigLoan() {
            return bigLoan;
        }
    }
}
