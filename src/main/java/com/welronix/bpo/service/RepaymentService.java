/*
 * Retrofit interface for the borrower's loans and their repayment or settlement. Repayment and
 * settlement each pair a GET, which takes the loanId as a query, with a form POST to the same path
 * whose fields come from a map. Bank quotas are looked up by bank name.
 */
package com.welronix.bpo.service;

import com.welronix.bpo.service.loanapplication.LoanEntity;
import com.welronix.bpo.service.repayment.BankCardEntity;
import com.welronix.bpo.service.repayment.BankQuotaEntity;
import com.welronix.bpo.service.repayment.LoanDetailEntity;
import com.welronix.bpo.service.repayment.RepaymentEntity;
import com.welronix.bpo.service.repayment.SettlementEntity;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RepaymentService {

    @GET("gw/loanriver-api/v3/borrow-accounts/self/loans")
    Flowable<Result<List<LoanEntity>>> getLoans(@Query("subType") String subType);

    /**
     * The long id fills the {loanId} segment of the path.
     */
    @GET("gw/loanriver-api/v3/borrow-accounts/self/loans/{loanId}")
    Flowable<Result<LoanDetailEntity>> getLoanDetail(@Path("loanId") long loanId);

    @GET("gw/loanriver-api/v3/payment/repayment")
    Flowable<Result<RepaymentEntity>> getRepayment(@Query("loanId") long loanId);

    /**
     * Map values are Objects; Retrofit turns each into text with its string converter, by default
     * toString, before form-encoding.
     */
    @FormUrlEncoded
    @POST("gw/loanriver-api/v3/payment/repayment")
    Flowable<Result<RepaymentEntity>> postRepayment(@FieldMap Map<String, Object> params);

    @GET("gw/loanriver-api/v3/payment/settlement")
    Flowable<Result<SettlementEntity>> getSettlement(@Query("loanId") long loanId);

    @FormUrlEncoded
    @POST("gw/loanriver-api/v3/payment/settlement")
    Flowable<Result<SettlementEntity>> postSettlement(@FieldMap Map<String, Object> params);

    @GET("gw/loanriver-api/v3/payment/bank-quotas")
    Flowable<Result<BankQuotaEntity>> getBankQuota(@Query("bank") String bankName);

    /**
     * Same endpoint as BorrowerInfoService.requestBankcardInfo, parsed here into BankCardEntity.
     */
    @GET("gw/loanriver-api/v3/borrow-accounts/self/bankcards")
    Flowable<Result<List<BankCardEntity>>> getBankcards(@Query("bankAccountType") String bankAccountType);
}
