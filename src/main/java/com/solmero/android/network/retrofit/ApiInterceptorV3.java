package com.solmero.android.network.retrofit;

import android.util.Log;

import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import retrofit2.adapter.rxjava2.Result;

/**
 * Same role as ApiInterceptor, for endpoints whose body is the bare content type rather than a
 * ContentWrapper. A 2xx response is wrapped in a ContentWrapperV3 marked "success", even when the
 * body is null. Any other outcome becomes an ApiError with no wrapper, so ApiError reads the
 * status and error body itself.
 */
public class ApiInterceptorV3<T> implements Function<Result<T>, Flowable<ContentWrapper<T>>> {
    private Object tag;

    private ApiInterceptorV3(Object tag) {
        this.tag = tag;
    }

    public static <T> Function<Result<T>, Flowable<ContentWrapper<T>>> create(Object tag) {
        return new ApiInterceptorV3<>(tag);
    }

    @Override
    public Flowable<ContentWrapper<T>> apply(Result<T> cResult) throws Exception {
        return intercept(cResult);
    }

    public Flowable<ContentWrapper<T>> intercept(Result<T> result) {
        if (result != null && !result.isError() && result.response() != null
                && result.response().isSuccessful()) {
            ContentWrapperV3<T> contentWrapperV3 = new ContentWrapperV3<>();
            contentWrapperV3.content = result.response().body();
            contentWrapperV3.result = "success";
            return Flowable.just(contentWrapperV3);
        }

        if (result == null || result.isError()) {
            Log.d("OkHttp", "intercept error...", (result == null) ? new RuntimeException("result is null") : result.error());
        }
        return Flowable.error(new ApiError(tag, result, null));
    }
}
