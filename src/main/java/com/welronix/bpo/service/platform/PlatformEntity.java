/*
 * Models the response of PlatformService.getPlatformInfo and getConsulInfo: a list of PlatformInfo
 * items, each a set of display strings plus an int counter. There are no setters, so the fields
 * are filled only by reflection during JSON deserialization.
 */
package com.welronix.bpo.service.platform;

import com.solmero.android.network.Entity;

import java.util.List;

public class PlatformEntity implements Entity {

    private List<PlatformInfo> list;

    public List<PlatformInfo> getList() {
        return list;
    }

    public static class PlatformInfo implements Entity {
        private String code;
        /**
         * A missing counter key leaves 0, which cannot be told apart from a real zero.
         */
        private int counter;
        private String logo;
        private String name;
        private String quota;
        private String rate;
        private String url;

        public String getCode() {
            return code;
        }

        public int getCounter() {
            return counter;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getQuota() {
            return quota;
        }

        public String getRate() {
            return rate;
        }

        public String getUrl() {
            return url;
        }
    }
}
