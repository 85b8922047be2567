/*
 * Retrofit interface for the login endpoints: each method takes a full URL through @Url, and the
 * two form posts send the given map as URL-encoded fields. Every call returns Result, so HTTP and
 * network failures arrive as items instead of as stream errors.
 */
package com.solmero.android.fastlogin.net;

import com.solmero.android.fastlogin.entity.JwtLoginEntity;
import com.solmero.android.fastlogin.entity.LoginGeeTestEntity;
import com.solmero.android.fastlogin.entity.LoginSmsEntity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LoginRequest {

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<LoginSmsEntity>>> ssoSmsCaptcha(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<JwtLoginEntity>>> jwtLogin(@Url String url, @FieldMap Map<String, String> params);

    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>> logout(@Url String url);

    @GET
    Flowable<Result<ContentWrapper<LoginGeeTestEntity>>> geetestRequest(@Url String url);
}
