package com.solmero.android.account.register.net;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 忘记密码
 *
 */
public interface ForgetPasswordRequest {

    /**
     * 验证短信验证码是否正确
     */
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>> verifySmsCaptcha(@Url String url, @FieldMap Map<String, String> params);

    /**
     * 重设密码
     */
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>> resetPassword(@Url String url, @FieldMap Map<String, String> params);


}
