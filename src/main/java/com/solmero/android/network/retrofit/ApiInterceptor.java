/*
 * An RxJava function, meant for flatMap on a Retrofit Result, that passes the body on only when
 * there was no transport error, the status was 2xx, the body was parsed and the body reports
 * success. Any other outcome becomes an ApiError holding the tag, the Result and whatever body
 * there was, which may be null.
 */
package com.solmero.android.network.retrofit;

import android.util.Log;

import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import retrofit2.adapter.rxjava2.Result;

public class ApiInterceptor<T, C extends ContentWrapper<T>> implements Function<Result<C>, Flowable<C>> {
    private Object tag;

    private ApiInterceptor(Object tag) {
        this.tag = tag;
    }

    public static <T, C extends ContentWrapper<T>> Function<Result<C>, Flowable<C>> create(Object tag) {
        return new ApiInterceptor(tag);
    }

    @Override
    public Flowable<C> apply(Result<C> cResult) throws Exception {
        return intercept(cResult);
    }

    public Flowable<C> intercept(Result<C> result) {
        if (result != null && !result.isError() && result.response() != null
                && result.response().isSuccessful() && result.response().body() != null
                && result.response().body().isSuccessful()) {
            return Flowable.just(result.response().body());
        }

        if (result == null || result.isError()) {
            // Only null results and transport errors are logged here; HTTP and API failures are
            // left to ApiError.
            Log.d("OkHttp", "intercept error...", (result == null) ? new RuntimeException("result is null") : result.error());
        }
        return Flowable.error(new ApiError(tag, result, result != null && result.response() != null ? result.response().body() : null));
    }
}
