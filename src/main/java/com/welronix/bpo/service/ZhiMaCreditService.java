/*
 * Two cash-loan v2 calls for Zhima credit authorization: one fetches an authorization URL for an
 * app type, the other reports the callback result back.
 */
package com.welronix.bpo.service;

import com.solmero.android.network.ContentWrapper;
import com.welronix.bpo.service.zhimacredit.CallBackEntity;
import com.welronix.bpo.service.zhimacredit.UrlEntity;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * In zhiMaCallback the whole key=value string is sent as the single params query value, so
 * Retrofit percent-encodes its & and = instead of splitting them into separate parameters.
 */
public interface ZhiMaCreditService {
    /**
     * 获取芝麻信用URL
     */
    @GET("gw/cashloan/api/v2/lendingchannel/zhima/auth/url")
    Flowable<Result<ContentWrapper<UrlEntity>>> getZhiMaUrl(@Query("appType") String appType);

    /**
     * 芝麻信用回调
     *
     * @param params 一串字符串
     *               code=100&success=true&appId=<APP_ID>&msg=success
     *               code 表示结果码 success 表示请求是否成功
     */
    @GET("gw/cashloan/api/v2/lendingchannel/zhima/auth/callback")
    Flowable<Result<ContentWrapper<CallBackEntity>>> zhiMaCallback(@Query("params") String params);
}
