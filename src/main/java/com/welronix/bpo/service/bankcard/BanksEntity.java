/*
 * Wraps the amount limit list that getBanksAmountLimit returns, with one entry per bank holding
 * single, daily and monthly maximums and a status string.
 */
package com.welronix.bpo.service.bankcard;

import com.solmero.android.network.Entity;

import java.util.List;

public class BanksEntity implements Entity {

    private List<BankAmountLimitEntity> data;

    public List<BankAmountLimitEntity> getData() {
        return data;
    }

    public static class BankAmountLimitEntity implements Entity {
        private String bankName;
        /**
         * The limits are doubles. A limit absent from the payload stays at the default 0.0, which
         * reads the same as an explicit zero.
         */
        private double maxMonthAmount;
        private double maxSingleAmount;
        private double maxDayAmount;
        private String status;

        public String getBankName() {
            return bankName;
        }

        public double getMaxSingleAmount() {
            return maxSingleAmount;
        }

        public double getMaxDayAmount() {
            return maxDayAmount;
        }

        public double getMaxMonthAmount() {
            return maxMonthAmount;
        }

        public String getStatus() {
            return status;
        }
    }


}
