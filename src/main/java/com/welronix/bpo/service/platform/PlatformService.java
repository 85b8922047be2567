/*
 * Declares Retrofit endpoints, each returning a cold Flowable that performs the HTTP call when it
 * is subscribed. Wrapping bodies in Result means a network failure arrives as an emitted Result
 * with isError true, and an HTTP error arrives as a Result whose response is unsuccessful, rather
 * than either one reaching onError. Paths are relative and resolve against the Retrofit base URL.
 */
package com.welronix.bpo.service.platform;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 负责与Platform相关的网络请求
 */
public interface PlatformService {

    @GET("app/v1/ads")
    Flowable<Result<PlatformEntity>> getPlatformInfo(@Query("type") String type);

    @GET("app/v1/recommendation")
    Flowable<Result<PlatformEntity>> getConsulInfo(@Query("amount") String amount,
                                                   @Query("duration") String duration);

    /**
     * Retrofit URL-encodes channel into the path and throws if it is null. A null pageName is
     * simply left out of the query.
     */
    @GET("gw/loanriver-api/cards/recommendations/channels/{channel}")
    Flowable<Result<CreditCardEntity>> getCreditCardList(@Path("channel") String channel,
                                                        @Query("pageName") String pageName);

    @Headers("Content-Type: application/json")
    @POST("app/v1/click")
    Flowable<Result<ContentWrapper<EmptyEntity>>> postClick(@Body Map body);

    /**
     * Each map entry becomes one form field, and Retrofit rejects null keys or values.
     */
    @FormUrlEncoded
    @POST("app/v2/users")
    Flowable<Result<ContentWrapper<EmptyEntity>>> uploadChannelId(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("gw/borrow-api/v3/authorizations/moxie-zhima")
    Flowable<Result<ContentWrapper<EmptyEntity>>> postMxTaskId(@FieldMap Map<String, String> params);

    @GET("app/v1/feature/home")
    Flowable<Result<FeatureEntity>> initFeatureHome();

    @GET("static/json/shuojie_h5_url.json")
    Flowable<Result<H5URLEntity>> getH5URL();

}
