package com.welronix.bpo.service.loan;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Credit authorisation items and the auth steps behind them.
 *
 * Paths (the replacement server answers these):
 * V2 envelope ({"result":"success","content":...}), form fields as named below:
 *   POST gw/cashloan/api/v2/cashloan/material/init/loanappuser         -> EmptyEntity
 *   POST gw/cashloan/api/v2/cashloan/material/files                     multipart: file (x2), fileType -> EmptyEntity
 *   POST gw/cashloan/api/v2/cashloan/material/telAuth/submit            phone, password [, smsCode, token, website] -> TelAuthEntity
 *   POST gw/cashloan/api/v2/cashloan/material/telecom/captcha/v2        token, password, website -> SMSCaptchaEntity
 *   POST gw/cashloan/api/v2/cashloan/material/ecommerce/submit          account, password, website [, smsCode] -> JDEntity
 *   POST gw/cashloan/api/v2/cashloan/material/bindbankcard              bankCard, phone -> EmptyEntity
 * V3 raw JSON, header X-App-Type = product:
 *   GET  gw/loanriver-api/v3/products/LOAN_RIVER/checking-items         -> [AuthEntity]
 *   GET  gw/loanriver-api/v3/borrowers/self/checking-items              -> [AuthInfoEntity]
 *   POST gw/loanriver-api/v3/borrowers/self/credit-evaluations          JSON body (deviceId, deviceModel, deviceOs,
 *                                                                        latitude, longitude, wifiName) -> {}
 */
public interface AuthService {

    @POST("gw/cashloan/api/v2/cashloan/material/init/loanappuser")
    Flowable<Result<ContentWrapper<EmptyEntity>>> initLoanAppUser();

    @POST("gw/cashloan/api/v2/cashloan/material/files")
    Flowable<Result<ContentWrapper<EmptyEntity>>> uploadIDCard(@Body MultipartBody body);

    @FormUrlEncoded
    @POST("gw/cashloan/api/v2/cashloan/material/telAuth/submit")
    Flowable<Result<ContentWrapper<TelAuthEntity>>> telAuth(@Field("phone") String phone,
                                                            @Field("password") String password);

    @FormUrlEncoded
    @POST("gw/cashloan/api/v2/cashloan/material/telAuth/submit")
    Flowable<Result<ContentWrapper<TelAuthEntity>>> telAuth(@Field("phone") String phone,
                                                            @Field("password") String password,
                                                            @Field("smsCode") String smsCode,
                                                            @Field("token") String token,
                                                            @Field("website") String website);

    @FormUrlEncoded
    @POST("gw/cashloan/api/v2/cashloan/material/telecom/captcha/v2")
    Flowable<Result<ContentWrapper<SMSCaptchaEntity>>> getSMSCode(@Field("token") String token,
                                                                  @Field("password") String password,
                                                                  @Field("website") String website);

    @FormUrlEncoded
    @POST("gw/cashloan/api/v2/cashloan/material/ecommerce/submit")
    Flowable<Result<ContentWrapper<JDEntity>>> jdAuth(@Field("account") String account,
                                                      @Field("password") String password,
                                                      @Field("website") String website);

    @FormUrlEncoded
    @POST("gw/cashloan/api/v2/cashloan/material/ecommerce/submit")
    Flowable<Result<ContentWrapper<JDEntity>>> jdAuth(@Field("account") String account,
                                                      @Field("password") String password,
                                                      @Field("website") String website,
                                                      @Field("smsCode") String smsCode);

    @FormUrlEncoded
    @POST("gw/cashloan/api/v2/cashloan/material/bindbankcard")
    Flowable<Result<ContentWrapper<EmptyEntity>>> creditCardAuth(@Field("bankCard") String cardNumber,
                                                                 @Field("phone") String phone);

    @GET("gw/loanriver-api/v3/products/LOAN_RIVER/checking-items")
    Flowable<Result<List<AuthEntity>>> getProductCheckingItems();

    @GET("gw/loanriver-api/v3/borrowers/self/checking-items")
    Flowable<Result<List<AuthInfoEntity>>> getCheckingItems(@Header("X-App-Type") String product);

    @Headers("Content-Type: application/json")
    @POST("gw/loanriver-api/v3/borrowers/self/credit-evaluations")
    Flowable<Result<EmptyEntity>> evaluate(@Header("X-App-Type") String product, @Body Map<String, String> params);
}
