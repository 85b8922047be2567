/*
 * Declares one Retrofit endpoint. productCode is URL-encoded into the path, and a null value makes
 * Retrofit throw.
 */
package com.welronix.bpo.service.products;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * 负责与Product相关的网络请求
 */
public interface ProductService {

    @GET("gw/loanriver-api/v3/products/{productCode}/loan-maturity")
    Flowable<Result<LoanMaturityEntity>> getLoanMaturity(@Path("productCode") String productCode);

}
