/*
 * Fetches two static JSON documents by relative path from the Retrofit base URL, one parsed as a
 * single object and one as a list.
 */
package com.welronix.bpo.service;

import com.welronix.bpo.service.cms.BigSmallLoanEntity;
import com.welronix.bpo.service.cms.ShuoJieProductEntity;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;

public interface CMSService {
    /**
     * 获取借款变量信息
     */
    @GET("static/js/mao_index_json.json")
    Flowable<Result<BigSmallLoanEntity>> getCMSLoanInfo();

    @GET("static/json/shuojie-products.json")
    Flowable<Result<List<ShuoJieProductEntity>>> getWelroNixProducts();
}
