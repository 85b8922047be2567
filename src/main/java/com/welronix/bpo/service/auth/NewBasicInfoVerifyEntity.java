/*
 * Models the basic information that the basic info GET returns, split into person, finance and job
 * groups. Each group nests its own address type where it has one. Unlike the flat
 * BasicInfoVerifyEntity, incomeSource here is an array, and both addresses sit under their group.
 */
package com.welronix.bpo.service.auth;

import com.solmero.android.network.Entity;

public class NewBasicInfoVerifyEntity implements Entity {

    public Person person;
    public Finance finance;
    public Job job;


    public static class Person implements Entity {
        public ResidenceAddr residenceAddr;
        public String maritalStatus;
        public String hukouType;
        public String annualIncome;

        public static class ResidenceAddr implements Entity {
            public String city;//	市
            public String province;//	省
            public String district;//	区
            public String detailedAddress;//	详细地址
        }
    }

    public static class Finance implements Entity {
        /**
         * An array, so several sources can come back at once, unlike the single string in the flat
         * entity.
         */
        public String[] incomeSource;
        public String allDeptAmt;
        public String otherIncomeSource;
        public String otherLoanPlatformNum;
        public String otherLoanPlatformAmt;
    }

    public static class Job implements Entity {

        public String category;
        public OperationAddress operationAddress;
        public String occupation;
        public String companyName;
        public String tel;

        public static class OperationAddress implements Entity {
            public String city;
            public String province;
            public String district;
            public String detailedAddress;
        }
    }


}
