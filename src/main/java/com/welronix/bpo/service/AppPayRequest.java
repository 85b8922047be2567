/*
 * Declares two form-encoded POST calls whose address the caller supplies through @Url instead of a
 * fixed path, with fields taken from a map and replies wrapped in a Result.
 */
package com.welronix.bpo.service;

import com.solmero.android.payments.net.content.PayConfirm;
import com.solmero.android.payments.net.content.Prepay;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AppPayRequest {

  @FormUrlEncoded
  @POST
  Flowable<Result<Prepay>> prepay(@Url String url, @FieldMap Map<String, String> params);

  @FormUrlEncoded
  @POST
  Flowable<Result<PayConfirm>> payConfirm(@Url String url, @FieldMap Map<String, String> params);
}
