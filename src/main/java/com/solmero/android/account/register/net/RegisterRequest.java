package com.solmero.android.account.register.net;

import com.solmero.android.account.register.net.entity.RegisterEntity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 注册请求
 *
 */
public interface RegisterRequest {

    /**
     * 注册
     * @return the flowable
     */
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<RegisterEntity>>>  register(@Url String url, @FieldMap Map<String, String> params, @Header("security-token") String securityToken);

    /**
     * 验证短信验证码是否正确
     * @return the flowable
     */
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>> verifySmsCaptcha(@Url String url, @FieldMap Map<String, String> params);

}
