/*
 * Declares the Retrofit call that fetches the banner list for one banner type. The Result wrapper
 * delivers HTTP and network errors as values in the stream instead of as errors.
 */
package com.solmero.android.account.register.net;

import com.solmero.android.account.register.net.entity.BannerListEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BannerRequest {

    @GET("/feapi/banners")
    Flowable<Result<ContentWrapper<BannerListEntity>>> banners(@Query("type") String type);
}
