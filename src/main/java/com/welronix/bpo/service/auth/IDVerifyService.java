/*
 * Sends face verification data to the gateway as a raw body. The caller builds the RequestBody,
 * including its media type, before calling.
 */
package com.welronix.bpo.service.auth;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import okhttp3.RequestBody;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IDVerifyService {

    @POST("gw/cashloan/api/v2/borrower/identity/verify/faceplusplus")
    Flowable<Result<ContentWrapper<EmptyEntity>>> verifyFaceplusplus(@Body RequestBody requestBody);
}
