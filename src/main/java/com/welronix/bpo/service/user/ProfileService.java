/*
 * Retrofit interface with two GET endpoints relative to the client's base URL. Results come as
 * Result values, so HTTP failures arrive as data, not stream errors.
 */
package com.welronix.bpo.service.user;

import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;

public interface ProfileService {
	@GET("gw/cashloan/api/v2/borrower/info")
    Flowable<Result<ContentWrapper<BorrowerInfo>>> getBorrowerInfo();
    @GET("gw/cashloan/api/v2/borrower/identitycard/info")
    Flowable<Result<ContentWrapper<IdentitycardEntity>>> getIdentitycardInfo();
}
