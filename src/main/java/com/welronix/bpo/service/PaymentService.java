/*
 * Three cash-loan v2 calls that take no arguments; each reply is a ContentWrapper inside a Result,
 * and only the cash rewards call carries a real entity.
 */
package com.welronix.bpo.service;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.welronix.bpo.service.repayment.CashRewardsEntity;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface PaymentService {
    /**
     * RepaymentService also has a getSettlement, on a different v3 path and keyed by loan id.
     */
    @POST("gw/cashloan/api/v2/cashloan/settlement")
    Flowable<Result<ContentWrapper<EmptyEntity>>> getSettlement();

    /**
     * 获取快速回款附加金额详细列表
     */
    @GET("gw/cashloan/api/v2/cashRewards")
    Flowable<Result<ContentWrapper<CashRewardsEntity>>> getCashRewards();

    /**
     * 回款
     */
    @GET("gw/cashloan/api/v2/cashloan/repay")
    Flowable<Result<ContentWrapper<EmptyEntity>>> getRepay();
}
