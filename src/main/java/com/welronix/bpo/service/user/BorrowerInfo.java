/*
 * Public mutable borrower profile record, used as the content type of
 * ProfileService.getBorrowerInfo(). It has no methods, so callers read and write the fields
 * directly. Any field left unset keeps its Java default: null, 0 or false.
 */
package com.welronix.bpo.service.user;

import com.solmero.android.network.Entity;

public class BorrowerInfo implements Entity {

    public String gender;

    public long aid;
    public String cellphone;
    public String email;
    public String city;

    /**
     * Numeric, unlike loanAppAmount below, which is held as a String.
     */
    public double approvedLoanAmount;

    public String loanAppId;
    public String loanAppStatus;
    public String loanAppAmount;
    public int availableCouponNum;
    public int bankAccountNum;
    public int unReadMsgNum;
    public String username;
    /**
     * Defaults to false when unset.
     */
    public boolean loanable;
    public String approveLoanId;
    public String referCode;
    public String code;
    public String role;
    public String status;
    
    public String faceRecognitionStatus;

    public String loanType;
    public String productCode;
    public String loanId;
    public String loanMaturity;
    public String idCard;
    public String name;
    public String permanentProvince;
	public String permanentCity;
	public String permanentDistrict;
	public String permanentDetailedAddress;
	public String ssn;
	public String bankCard;
	
	public String actorSubType;
	public boolean specialActor;

	/**
     * 是否需要芝麻认证
     */
    public boolean needZhimaConfirm;
	public boolean landingPwdSet;
	public boolean emailVerified;

}
