/*
 * Declares the form-encoded token-login POST for Retrofit; the reply is wrapped in Result, so an
 * HTTP or network failure arrives as an item and not as a stream error.
 */
package com.solmero.android.network.retrofit;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TokenLogin {

    @FormUrlEncoded
    @POST("api/v2/users/login/token")
    Flowable<Result<ContentWrapper<EmptyEntity>>> tokenLogin(
            @Field("accessToken") String accessToken,
            @Field("userName") String username,
            @Field("DEVICE_TOKEN") String deviceToken,
            @Field("MSG_CHANNEL") String msgChannel);
}
