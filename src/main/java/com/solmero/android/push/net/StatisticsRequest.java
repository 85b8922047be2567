/*
 * Retrofit interface that POSTs a statistics request as JSON to a URL given on each call and
 * returns the wrapped reply as an RxJava Flowable. Wrapping it in Result delivers HTTP and network
 * failures as values instead of stream errors.
 */
package com.solmero.android.push.net;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.push.entity.StatisticsReqEntity;
import com.solmero.android.push.entity.StatisticsRespEntity;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface StatisticsRequest {
    @POST
    @Headers("Content-Type: application/json")
    Flowable<Result<ContentWrapper<StatisticsRespEntity>>> record(@Url String url, @Body StatisticsReqEntity entity);
}
