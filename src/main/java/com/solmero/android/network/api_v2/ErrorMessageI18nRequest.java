/*
 * Retrofit endpoint that fetches localized error messages as a raw body, passing a modifyDate
 * timestamp as a query parameter.
 */
package com.solmero.android.network.api_v2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ErrorMessageI18nRequest {
    /**
     * Get localized error messages from server.
     */
    @GET("feapi/errors")
    Call<ResponseBody> getErrorMessageI18n(@Query("modifyDate") long time);
}
