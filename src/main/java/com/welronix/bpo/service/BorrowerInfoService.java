/*
 * Retrofit interface for the borrower's account, credit-line and repayment lookups. Relative paths
 * resolve against the base URL of whichever Retrofit instance creates it. Each reply is wrapped in
 * a Result, so transport failures arrive as items. Most calls return their entities bare, while
 * the location upload keeps its ContentWrapper.
 */
package com.welronix.bpo.service;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.welronix.bpo.service.bankcard.BankCardsInfoEntity;
import com.welronix.bpo.service.borrowerinfo.CreditlineEntity;
import com.welronix.bpo.service.borrowerinfo.OverviewEntity;
import com.welronix.bpo.service.borrowerinfo.PaymentSummaryEntity;
import com.welronix.bpo.service.borrowerinfo.RecentPaymentEntity;
import com.welronix.bpo.service.borrowerinfo.SwitchController;
import com.welronix.bpo.service.borrowerinfo.WithdrawResultEntity;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BorrowerInfoService {
    /**
     * 首页借款状态查询
     */
    @GET("gw/loanriver-api/v3/borrow-accounts/self")
    Flowable<Result<OverviewEntity>> checkingProcess(@Header("X-App-Type") String appName);

    /**
     * Shares its path with RepaymentService.getBankcards but maps the reply onto
     * BankCardsInfoEntity instead.
     */
    @GET("gw/loanriver-api/v3/borrow-accounts/self/bankcards")
    Flowable<Result<List<BankCardsInfoEntity>>> requestBankcardInfo(@Query("bankAccountType") String bankType);

    /**
     * 获取财务摘要信息
     */
    @GET("gw/loanriver-api/v3/borrowers/self/applications/{applicationId}/payment-summary")
    Flowable<Result<PaymentSummaryEntity>> getPaymentSummary(@Path("applicationId") String applicationId,
                                                             @Query("principal") double principal, @Query("paymentMethod") String paymentMethod,
                                                             @Query("loanMaturityType") String loanMaturityType, @Query("productCode") String productCode);

    /**
     * Sends the raw map as the request body, serialized by the Retrofit converter, with the app
     * name in the X-App-Type header; the fixed header marks the body as JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("gw/loanriver-api/v3/borrow-accounts/self/creditline-withdrawals")
    Flowable<Result<WithdrawResultEntity>> getWithdrawController(@Header("X-App-Type") String appName, @Body Map params);

    @GET("gw/loanriver-api/v3/borrowers/self/creditlines")
    Flowable<Result<List<CreditlineEntity>>> getCreditlines(@Header("X-App-Type") String appName);

    /**
     * Fetches one named switch per call, passed as the switchName query.
     */
    @GET("gw/loanriver-api/v3/switch/app-switch-values")
    Flowable<Result<SwitchController>> switchController(@Query("switchName") String name);

    /**
     * 最近是否有回款请求
     */
    @GET("gw/loanriver-api/v3/borrow-accounts/self/recent-payment")
    Flowable<Result<RecentPaymentEntity>> recentPayment(@Query("recentDays") String recentDays);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * part of the base URL, unlike the relative gw paths above; both ids are substituted into the
     * path.
     */
    @GET("/v3/borrowers/{borrowerId}/applications/{applicationId}/sign-conditions")
    Flowable<Result<List<BankCardsInfoEntity>>> requestArgeement(@Path("borrowerId") String borrowerId, @Path("applicationId") String applicationId);

    /**
     * 保存GPS定位信息请求
     */
    @FormUrlEncoded
    @POST("gw/cashloan/api/v2/borrower/agent/attribute")
    Flowable<Result<ContentWrapper<EmptyEntity>>> saveLocationInfo(@FieldMap Map<String, String> params);
}
