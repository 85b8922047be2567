/*
 * Declares the Retrofit calls for the captcha steps of registration and password reset. All except
 * autofillImageCaptcha take a full URL chosen by the caller. The POST calls send the given map as
 * form-encoded fields, and the three POSTs share one response type. Each response is wrapped in
 * Result, so failures arrive as values that callers must check.
 */
package com.solmero.android.account.register.net;

import com.solmero.android.account.register.net.entity.CaptchaModeEntity;
import com.solmero.android.account.register.net.entity.ImageCaptchaEntity;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;
import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface CaptchaRequest {

    @GET("/api/v2/automation/captcha")
    Flowable<Result<ContentWrapper<ImageCaptchaEntity>>> autofillImageCaptcha();

    @GET
    Flowable<Result<ContentWrapper<CaptchaModeEntity>>> captchaInit(@Url String url);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<SmsCaptchaEntity>>> registerSmsCaptcha(@Url String url, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<SmsCaptchaEntity>>> registerVoiceCaptcha(
            @Url String url, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<SmsCaptchaEntity>>> forgetPasswordSmsCaptcha(
            @Url String url, @FieldMap Map<String, String> fields);
}
