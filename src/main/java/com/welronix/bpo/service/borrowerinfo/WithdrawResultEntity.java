package com.welronix.bpo.service.borrowerinfo;

import com.solmero.android.network.Entity;

/**
 * Reply of the credit-line withdrawal: {@code data.result} false means refused, with the reason
 * in {@code data.message}.
 */
public class WithdrawResultEntity implements Entity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Entity {
        private boolean result;
        private String message;

        public boolean isResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }
    }
}
