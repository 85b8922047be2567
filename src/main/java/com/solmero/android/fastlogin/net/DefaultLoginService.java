/*
 * Builds and sends the HTTP calls of the SMS login flow: request an SMS code, log in with that
 * code to get a JWT, and log out. Each method resolves an endpoint path from string resources
 * through AuthUrlBuilder and fills a form-field map whose keys and most values also come from
 * resources. It then calls the matching LoginRequest method and hands that stream to
 * ServiceCreator.createWithDefaultLogin under a fixed label. The result is unwrapped so that
 * subscribers receive the content entity rather than its wrapper. The stored Context is read on
 * every call, so it must stay usable for as long as the service is used.
 */
package com.solmero.android.fastlogin.net;

import android.content.Context;

import com.solmero.android.fastlogin.FastLogin;
import com.solmero.android.fastlogin.R;
import com.solmero.android.fastlogin.entity.JwtLoginEntity;
import com.solmero.android.fastlogin.entity.LoginSmsEntity;
import com.solmero.android.fastlogin.utils.AuthUrlBuilder;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

public class DefaultLoginService {

    private LoginRequest loginRequest;

    private Context context;

    /**
     * Creates the Retrofit proxy once, from the shared Retrofit instance in NetworkFactory; every
     * later call reuses it.
     */
    public DefaultLoginService(Context context) {
        this.context = context;
        loginRequest = NetworkFactory.getRetrofit().create(LoginRequest.class);
    }

    /**
     * 请求短信验证码.
     */
    public Flowable<LoginSmsEntity> requestSmsCaptcha(String cellphone, String challenge, String seccode,
                                                      String validate) {
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drfastlogin_config_api_smsLogin_sms_captcha));

        // Field names are resource strings, so changing a resource renames the form field that is
        // sent. A HashMap keeps one value per key, so two resources with the same text would leave
        // only the last value put.
        Map<String, String> params = new HashMap<>();
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_cellphone), cellphone);
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_template),
                context.getString(R.string.drfastlogin_config_api_smsLogin_param_template_value));
        // The caller supplies the challenge, seccode and validate values unchanged; this method
        // does not fetch them itself.
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_challenge), challenge);
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_validate), validate);
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_seccode), seccode);

        // Flowable.just rejects null, so a wrapper whose content is null becomes a
        // NullPointerException error on the stream instead of an item.
        return ServiceCreator
                .createWithDefaultLogin("fetchSmsCaptcha", loginRequest.ssoSmsCaptcha(url, params))
                .flatMap(loginSmsEntityContentWrapper -> Flowable.just(loginSmsEntityContentWrapper.getContent()));
    }

    /**
     * 使用短信验证码进行登陆.
     */
    public Flowable<JwtLoginEntity> loginWithSms(String cellphone, String smsCode) {
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drfastlogin_config_api_smsLogin));

        Map<String, String> params = new HashMap<>();
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_cellphone), cellphone);
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_smsCode), smsCode);
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_investChannel),
                context.getString(R.string.drfastlogin_config_api_smsLogin_param_investChannel_value));
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_tenant),
                context.getString(R.string.drfastlogin_config_api_smsLogin_param_tenant_value));
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_platform),
                context.getString(R.string.drfastlogin_config_api_smsLogin_param_platform_value));
        // The message-channel field is filled from FastLogin.getAccountPassword(), and the literal
        // DEVICE_TOKEN key from FastLogin.getAccountName(). Both are read at call time rather than
        // from resources.
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_msgChannel),
                FastLogin.getAccountPassword());
        params.put("DEVICE_TOKEN", FastLogin.getAccountName());
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_template),
                context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_template_value));
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_appKey),
                context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_appKey_value));
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_appSecret),
                context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_appSecret_value));
        params.put(context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_tokenExpireMillis),
                context.getString(R.string.drfastlogin_config_api_smsLogin_param_login_tokenExpireMillis_value));

        return ServiceCreator.createWithDefaultLogin("jwtLogin", loginRequest.jwtLogin(url, params))
                .flatMap(jwtLoginEntityContentWrapper -> Flowable.just(jwtLoginEntityContentWrapper.getContent()));
    }

    /**
     * Sends a POST with no form fields and emits the EmptyEntity content.
     */
    public Flowable<EmptyEntity> logout() {
        String url = AuthUrlBuilder.buildUrl(context.getString(R.string.drfastlogin_config_api_logout));
        return ServiceCreator.createWithDefaultLogin("logout", loginRequest.logout(url))
                .flatMap(emptyEntityContentWrapper -> Flowable.just(emptyEntityContentWrapper.getContent()));
    }
}
