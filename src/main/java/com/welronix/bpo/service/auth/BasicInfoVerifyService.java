/*
 * Declares the Retrofit calls that save and load the borrower's basic material. Both calls use one
 * gateway path and differ only by HTTP method. Each returns a cold Flowable whose Result holds
 * either the response or the failure.
 */
package com.welronix.bpo.service.auth;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface BasicInfoVerifyService {

    /**
     * Each map entry is sent as one form-encoded field, so the keys must be the field names the
     * endpoint reads.
     */
    @FormUrlEncoded
    @POST("gw/cashloan/api/v2/cashloan/material/baseinfo")
    Flowable<Result<ContentWrapper<EmptyEntity>>> postBasicInfo(@FieldMap Map<String, String> forms);

    @GET("gw/cashloan/api/v2/cashloan/material/baseinfo")
    Flowable<Result<ContentWrapper<NewBasicInfoVerifyEntity>>> getBasicInfo();
}
