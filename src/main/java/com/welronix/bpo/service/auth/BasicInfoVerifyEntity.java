package com.welronix.bpo.service.auth;

import com.solmero.android.network.Entity;

/**
 * Flat form of the basic-info record. Reading it back through BasicInfoVerifyService.getBasicInfo
 * returns the nested NewBasicInfoVerifyEntity instead.
 */
@SuppressWarnings("unused")
public class BasicInfoVerifyEntity implements Entity {

    public String cardNum;//	身份证号码
    public String phone;//	联系电话
    public String nation;//	国籍
    public String maritalStatus;//	婚姻状况
    public Address address;
    public String userName;//	姓名
    public String hukouType;//	户口性质
    /**
     * userId is the only primitive here, so it defaults to 0, never null.
     */
    public int userId;
    public String incomeSource;//  收入来源
    public String annualIncome;//	个人年收入
    public Address jobAddress;
    public String occupation;//	职业
    public String category;//	   行业类别
    public String otherOccupation;//	其他职业
    public String jobCompanyName;//	工作单位
    public String jobTel;//	职场电话
    public String monthlyIncome;//	月收入
    public String otherLoanPlatformNum;//	互联网金融平台数量
    public String otherLoanPlatformAmt;//	互联网金融平台负债总额
    public String allDeptAmt;//	总负债额


    public static class Address implements Entity {
        public String city;//	市
        public String district;//	区
        public String detailedAddress;//	详细地址
        public String province;//	省
    }
}
