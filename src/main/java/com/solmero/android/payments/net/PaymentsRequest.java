/*
 * Declares the Retrofit service for the payment flow: prepaying and confirming a payment, polling
 * a transaction's status, reading, creating and deleting the bound bank account, looking up a
 * card's bank from its number, and fetching coupons and per-bank amount limits. Each method takes
 * its full endpoint as an @Url argument, so callers such as BankInfoActivity read it from string
 * resources instead of annotation paths. Every call returns a Flowable of a Retrofit Result around
 * a ContentWrapper, so HTTP and I/O failures arrive as Result items rather than stream errors.
 */
package com.solmero.android.payments.net;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.payments.net.content.Accounts;
import com.solmero.android.payments.net.content.BankAmountLimit;
import com.solmero.android.payments.net.content.CardBinInfo;
import com.solmero.android.payments.net.content.Coupons;
import com.solmero.android.payments.net.content.PayConfirm;
import com.solmero.android.payments.net.content.PayStatus;
import com.solmero.android.payments.net.content.Prepay;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PaymentsRequest {

  /**
   * params becomes the form-encoded body; Retrofit throws if the map holds a null key or value.
   */
  @FormUrlEncoded
  @POST
  Flowable<Result<ContentWrapper<Prepay>>> prepay(@Url String url,
                                                  @FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST
  Flowable<Result<ContentWrapper<PayConfirm>>> payConfirm(@Url String url,
                                                          @FieldMap Map<String, String> params);

  @GET
  Flowable<Result<ContentWrapper<Accounts>>> accounts(@Url String url);

  /**
   * transId is sent as a query parameter, and Retrofit leaves it out when it is null.
   */
  @GET
  Flowable<Result<ContentWrapper<PayStatus>>> checkTransStatus(@Url String url, @Query("transId") String transId);


  @GET
  Flowable<Result<ContentWrapper<CardBinInfo>>> bankNameByCardBins(@Url String url, @Query("bankCard") String bankCard);

  @GET
  Flowable<Result<ContentWrapper<Accounts>>> autoAccount(@Url String url);

  @FormUrlEncoded
  @POST
  Flowable<Result<ContentWrapper<EmptyEntity>>> createAccount(@Url String url,
                                                              @Field("bankCard") String bankCard,
                                                              @Field("phone") String phone);

  /**
   * The account to delete is identified by the url alone; no body is sent.
   */
  @DELETE
  Flowable<Result<ContentWrapper<EmptyEntity>>> deleteAccount(@Url String url);

  @GET
  Flowable<Result<ContentWrapper<Coupons>>> coupons(@Url String url);

  /**
   * page and pageSize are ints, so both are always sent; each reply holds one page of limits.
   */
  @GET
  Flowable<Result<ContentWrapper<BankAmountLimit>>> bankAmountLimit(@Url String url, @Query("page") int page, @Query("pageSize") int pageSize);
}
