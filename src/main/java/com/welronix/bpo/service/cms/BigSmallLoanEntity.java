package com.welronix.bpo.service.cms;

import com.solmero.android.network.Entity;

import java.util.List;

/**
 * The home page's loan entries from the CMS file: the small-loan entries (each opening the products
 * page for its tag) and the big-loan entries shown beside them.
 */
public class BigSmallLoanEntity implements Entity {

    private List<SmallLoan> smallLoan;
    private List<BigLoan> bigLoan;

    public List<SmallLoan> getSmallLoan() {
        return smallLoan;
    }

    public List<BigLoan> getBigLoan() {
        return bigLoan;
    }

    public static class SmallLoan implements Entity {
        private String name;
        private String image;
        private String tag;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getTag() {
            return tag;
        }
    }

    public static class BigLoan implements Entity {
        private String name;
        private String image;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
