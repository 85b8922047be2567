/*
 * Retrofit calls for bank cards: binding a card with its phone number, reading the supported bank
 * acronyms and the per-bank amount limits, and checking a credit card number. Each returns a cold
 * Flowable of Result, so failures arrive as Result values instead of stream errors.
 */
package com.welronix.bpo.service.bankcard;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.welronix.bpo.ui.bankcard.CreditCardEntity;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BankService {

    @FormUrlEncoded
    @POST("gw/cashloan/api/v2/cashloan/material/bindbankcard")
    Flowable<Result<ContentWrapper<EmptyEntity>>> bindBankCard(@Field("bankCard") String bankCard, @Field("phone") String phone);

    @GET("gw/cashloan/api/v2/payment-banks/bank-acronyms")
    Flowable<Result<ContentWrapper<SupportBanksEntity>>> getSupportBanks();

    @GET("gw/cashloan/api/v2/payment/fastpay/getAmountLimit")
    Flowable<Result<ContentWrapper<BanksEntity>>> getBanksAmountLimit();

    /**
     * The card number goes in the URL query string, not in a form body.
     */
    @GET("gw/cashloan/api/v2/lendingchannel/creditcard/validation")
    Flowable<Result<ContentWrapper<CreditCardEntity>>> getCreditCardName(@Query("creditCardNo") String creditCardNo);
}
