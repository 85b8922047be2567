/*
 * Retrofit calls for identity card data. Saving posts form fields to a details path, while reading
 * uses a separate info path, so the two calls address different URLs rather than one resource.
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

public interface IDCardService {

    @FormUrlEncoded
    @POST("gw/cashloan/api/v2/borrower/idinformation/details")
    Flowable<Result<ContentWrapper<EmptyEntity>>> saveCardInfo(@FieldMap Map<String, String> map);

    @GET("gw/cashloan/api/v2/borrower/identitycard/info")
    Flowable<Result<ContentWrapper<IDCardEntity>>> getCardInfo();
}
