/*
 * Declares Retrofit endpoints for logout, GeeTest, SMS code, SSO security check, password login,
 * token login and third-party login and bind. Each call takes its full URL through @Url and
 * returns a Flowable of Result<ContentWrapper<...>>, so HTTP and network failures arrive inside
 * the Result rather than as stream errors. The nested Helper builds form bodies whose keys come
 * from string resources, resolves the URL, creates a fresh service from NetworkFactory's Retrofit
 * and returns that call's Flowable, which sends nothing until subscribed. The login and both
 * third-party bodies carry a service field set to the same security-check URL that
 * requestSsoSecurityCheck calls.
 */
package com.solmero.android.account.login.internal;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.account.R;
import com.solmero.android.account.login.LoginEntity;
import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.account.utils.AuthUrlBuilder;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.encrypt.EncryptUtils;
import com.solmero.android.geetest.GtResult;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.push.DRPush;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 登录页面的请求.
 */
public interface LoginRequest {

    /**
     * POST with no body or fields; only the URL varies, and the content type is EmptyEntity.
     */
    @POST
    Flowable<Result<ContentWrapper<EmptyEntity>>> logout(@Url String url);

    @GET
    Flowable<Result<ContentWrapper<LoginGeeTestEntity>>> geetestRequest(@Url String url);

    /**
     * The Java parameter named identify fills the identity query key, and template is sent as its
     * own query key.
     */
    @GET
    Flowable<Result<ContentWrapper<LoginSmsEntity>>> smsCodeRequest(@Url String url, @Query(
            "template") String template, @Query("identity") String identify);

    /**
     * requestSsoSecurityCheck below always passes true for fromLogin and forwards the caller's
     * ticket unchanged.
     */
    @GET
    Flowable<Result<ContentWrapper<LoginEntity>>> ssoSecurityCheck(
            @Url String url, @Query("fromLogin") boolean fromLogin, @Query("ticket") String ticket);

    /**
     * Form fields come from bodyMap and securityToken travels in the security-token header;
     * loginWithGeetest builds both.
     */
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<LoginEntity>>> login(@Url String url,
                                                        @FieldMap Map<String, String> bodyMap,
                                                        @Header(value = "security-token")
                                                        String securityToken);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<LoginEntity>>> thirdPartyLogin(@Url String url,
                                                                  @FieldMap Map<String, String> bodyMap);

    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<LoginEntity>>> thirdPartyBind(@Url String url,
                                                                 @FieldMap Map<String, String> bodyMap);

    /**
     * Takes a ready-made field map; no Helper method in this interface assembles its body.
     */
    @FormUrlEncoded
    @POST
    Flowable<Result<ContentWrapper<LoginEntity>>> tokenLogin(@Url String url,
                                                             @FieldMap Map<String, String> bodyMap);

    class Helper {
        /**
         * TextUtils.isEmpty is true for null or length 0, so an absent value leaves the key out
         * instead of sending it blank. A later put with the same key replaces the earlier value.
         */
        static void putIfNotEmpty(Map<String, String> params, String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
        }

        /**
         * Calls the security check with fromLogin=true, passes that Flowable through
         * ServiceCreator.createWithDefaultLogin tagged "ssoSecurityCheck", and replaces each
         * emitted item with a new EmptyEntity. Callers therefore learn only that an item arrived,
         * not its content.
         */
        public static Flowable<EmptyEntity> requestSsoSecurityCheck(Context context, String ticket) {
            String securityCheckUrl = UrlBuilder.buildUrl(
                    context.getString(R.string.drlogin_config_api_sso_security_check));
            LoginRequest request = NetworkFactory.getRetrofit().create(LoginRequest.class);
            return ServiceCreator.createWithDefaultLogin("ssoSecurityCheck",
                    request.ssoSecurityCheck(securityCheckUrl, true, ticket))
                    .flatMap(contentWrapper -> Flowable.just(new EmptyEntity()));
        }

        /**
         * Body order: user name, encrypted password, encrypted-field marker, push token and
         * channel, service URL, optional GeeTest triple, optional SMS code. It is then POSTed with
         * securityToken as a header.
         */
        public static Flowable<Result<ContentWrapper<LoginEntity>>> loginWithGeetest(Context context, String userName, String password, GtResult result, String smsCode, String securityToken) {
            String loginPasswordName = context.getString(
                    R.string.drlogin_config_api_login_param_password);
            String encryptedParamName = context.getString(R.string.drregister_api_register_param_encrypted_param);

            HashMap<String, String> mapBody = new HashMap<>();
            putIfNotEmpty(mapBody, context.getString(
                    R.string.drlogin_config_api_login_param_username),
                    userName);
            putIfNotEmpty(mapBody, loginPasswordName, EncryptUtils.encrypt(password));
            // Stores the password field's name, not its value, under the encrypted-parameter key,
            // naming the field that holds EncryptUtils output.
            putIfNotEmpty(mapBody, encryptedParamName, loginPasswordName);
            // A null registration id becomes "", which putIfNotEmpty then drops, so DEVICE_TOKEN
            // is left out rather than sent empty. MSG_CHANNEL below follows the same rule.
            String deviceToken = DRPush.getInstance().getRegistrationId(context) == null
                    ? ""
                    : DRPush.getInstance().getRegistrationId(context);
            putIfNotEmpty(mapBody, "DEVICE_TOKEN",
                    deviceToken);
            String msg_channel =
                    DRPush.getInstance().getChannel() == null ? "" : DRPush.getInstance().getChannel();
            putIfNotEmpty(mapBody, "MSG_CHANNEL",
                    msg_channel);

            // The POST target is resolved by AuthUrlBuilder, while the service value is built by
            // UrlBuilder from the security-check resource.
            String loginUrl = AuthUrlBuilder.resolveUrl(
                    context.getString(R.string.drlogin_config_api_login));
            String serviceUrl = UrlBuilder.buildUrl(
                    context.getString(R.string.drlogin_config_api_sso_security_check));
            putIfNotEmpty(mapBody, context.getString(R.string.drlogin_config_api_param_service),
                    serviceUrl);
            // A null GtResult omits all three GeeTest fields; a non-null one sends each of
            // challenge, validate and seccode only if it is non-empty.
            if (result != null) {
                putIfNotEmpty(mapBody, "challenge", result.challenge);
                putIfNotEmpty(mapBody, "validate", result.validate);
                putIfNotEmpty(mapBody, "seccode", result.seccode);
            }
            if (!TextUtils.isEmpty(smsCode)) {
                putIfNotEmpty(mapBody, "smscode", smsCode);
            }

            // A new service proxy is created on every call rather than cached.
            LoginRequest request = NetworkFactory.getRetrofit().create(LoginRequest.class);
            return request.login(loginUrl, mapBody, securityToken);
        }

        /**
         * info is dereferenced directly, so it must be non-null. Each of its seven fields is sent
         * under a thirdLogin resource key, and null fields are omitted.
         */
        public static Flowable<Result<ContentWrapper<LoginEntity>>> thirdPartyLoginRequest(Context context, ThirdPartyInfo info) {
            HashMap<String, String> mapBody = new HashMap<>();
            putIfNotEmpty(mapBody, context.getString(R.string.drlogin_config_api_thirdLogin_source),
                    info.source);
            putIfNotEmpty(mapBody, context.getString(R.string.drlogin_config_api_thirdLogin_code),
                    info.code);
            putIfNotEmpty(mapBody,
                    context.getString(R.string.drlogin_config_api_thirdLogin_accessToken),
                    info.accessToken);
            putIfNotEmpty(mapBody, context.getString(R.string.drlogin_config_api_thirdLogin_openId),
                    info.openId);
            putIfNotEmpty(mapBody,
                    context.getString(R.string.drlogin_config_api_thirdLogin_expiresIn),
                    info.expiresIn);
            putIfNotEmpty(mapBody,
                    context.getString(R.string.drlogin_config_api_thirdLogin_nickName),
                    info.nickName);
            putIfNotEmpty(mapBody,
                    context.getString(R.string.drlogin_config_api_thirdLogin_requestSource),
                    info.requestSource);
            // bindUrl here holds the thirdLogin endpoint resolved by AuthUrlBuilder.
            String bindUrl = AuthUrlBuilder.resolveUrl(
                    context.getString(R.string.drlogin_config_api_thirdLogin));
            String serviceUrl = UrlBuilder.buildUrl(
                    context.getString(R.string.drlogin_config_api_sso_security_check));
            putIfNotEmpty(mapBody, context.getString(R.string.drlogin_config_api_param_service),
                    serviceUrl);

            LoginRequest request = NetworkFactory.getRetrofit().create(LoginRequest.class);
            return request.thirdPartyLogin(bindUrl, mapBody);
        }

        /**
         * account and password go under thirdBind keys. The same seven ThirdPartyInfo fields as
         * thirdPartyLoginRequest follow, but each key comes from a thirdBind resource, and info
         * must be non-null.
         */
        public static Flowable<Result<ContentWrapper<LoginEntity>>> thirdPartyBindRequest(Context context, String account, String password, ThirdPartyInfo info) {
            HashMap<String, String> mapBody = new HashMap<>();
            putIfNotEmpty(mapBody,
                    context.getString(R.string.drlogin_config_api_thirdBind_emailOrCellphone),
                    account);
            putIfNotEmpty(mapBody, context.getString(R.string.drlogin_config_api_thirdBind_password),
                    password);
            putIfNotEmpty(mapBody,
                    context.getString(R.string.drlogin_config_api_thirdBind_sourceType),
                    info.source);
            putIfNotEmpty(mapBody, context.getString(R.string.drlogin_config_api_thirdBind_code),
                    info.code);
            putIfNotEmpty(mapBody,
                    context.getString(R.string.drlogin_config_api_thirdBind_accessToken),
                    info.accessToken);
            putIfNotEmpty(mapBody, context.getString(R.string.drlogin_config_api_thirdBind_openId),
                    info.openId);
            putIfNotEmpty(mapBody, context.getString(R.string.drlogin_config_api_thirdBind_expiresIn),
                    info.expiresIn);
            putIfNotEmpty(mapBody, context.getString(R.string.drlogin_config_api_thirdBind_nickName),
                    info.nickName);
            putIfNotEmpty(mapBody,
                    context.getString(R.string.drlogin_config_api_thirdBind_requestSource),
                    info.requestSource);
            String bindUrl = AuthUrlBuilder.resolveUrl(
                    context.getString(R.string.drlogin_config_api_thirdBind));
            String serviceUrl = UrlBuilder.buildUrl(
                    context.getString(R.string.drlogin_config_api_sso_security_check));
            putIfNotEmpty(mapBody, context.getString(R.string.drlogin_config_api_param_service),
                    serviceUrl);

            LoginRequest request = NetworkFactory.getRetrofit().create(LoginRequest.class);
            return request.thirdPartyBind(bindUrl, mapBody);
        }

    }
}
