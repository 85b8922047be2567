/*
 * Builds and sends the form requests for phone registration and password reset, and turns each one
 * into a Flowable of the server payload without its wrapper. Each public method reads its URL and
 * form field names from string resources through the given Context. It fills a new HashMap,
 * passing some values through EncryptUtils.encrypt, and hands the Retrofit call to
 * ServiceCreator.createWithDefaultLogin with a tag. Captcha fields are either the three GeeTest
 * values or a plain captcha, chosen by whether the GeeTest challenge is empty. The register call
 * also reads any pending ThirdPartyLoginHolder entry, and it clears that entry only once a
 * response item arrives.
 */
package com.solmero.android.account.register.net;

import android.content.Context;
import android.text.TextUtils;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.account.login.ThirdPartyLoginHolder;
import com.solmero.android.account.register.net.entity.CaptchaModeEntity;
import com.solmero.android.account.register.net.entity.RegisterEntity;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.encrypt.EncryptUtils;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * Every method builds a fresh parameter map per call, so calls share no request state; only the
 * three Retrofit proxies below are kept across calls.
 */
public class DefaultRegisterService implements Account.Register.RequestHelper {

    /**
     * The proxies are created in field initializers, so NetworkFactory.getRetrofit() must already
     * return a usable Retrofit instance when this class is constructed.
     */
    private RegisterRequest registerRequest = NetworkFactory.getRetrofit().create(RegisterRequest.class);
    private CaptchaRequest captchaRequest = NetworkFactory.getRetrofit().create(CaptchaRequest.class);
    private ForgetPasswordRequest forgetPasswordRequest = NetworkFactory.getRetrofit().create(ForgetPasswordRequest.class);


    @Override
    public Flowable<Boolean> isGeetestEnabled(Context context, boolean isSocialSecurity) {

        // In the social-security case no request is made: the Flowable emits false at once, so
        // GeeTest is reported as off without a captchaInit round trip.
        if(isSocialSecurity){
            return Flowable.just(false);
        }else{
            // Otherwise it calls the captcha-init endpoint and emits only the isGeetest flag of
            // its content. getGeetestParams uses the same endpoint and tag, so a caller that needs
            // both the flag and the parameters makes two requests.
            return ServiceCreator
                    .createWithDefaultLogin("captchaInit", captchaRequest.captchaInit(context.getString(R.string.drregister_api_captcha_init)))
                    .map(captchaModeEntityContentWrapper -> captchaModeEntityContentWrapper.getContent().isGeetest());
        }
    }

    @Override
    public Flowable<? extends GeeTestEntity> getGeetestParams(Context context) {
        return ServiceCreator
                .createWithDefaultLogin("captchaInit", captchaRequest.captchaInit(context.getString(R.string.drregister_api_captcha_init)))
                .map(new Function<ContentWrapper<CaptchaModeEntity>, GeeTestEntity>() {
                    @Override
                    public GeeTestEntity apply(ContentWrapper<CaptchaModeEntity> captchaModeEntityContentWrapper) throws Exception {
                        // Emits only the GeeTest part of the captcha-init content. If getContent()
                        // returns null, this apply throws and the Flowable ends with an error
                        // instead of an item.
                        return captchaModeEntityContentWrapper.getContent().getGeeTest();
                    }
                });
    }


    @Override
    public Flowable<SmsCaptchaEntity> requestSmsCaptcha(Context context, String phone2Confirm,
                                                     String geeTestChallenge, String geeTestSeccode, String geeTestValidate,
                                                     String indexCaptcha) {

        // All wire field names come from resources, so they can differ per build without code
        // changes; the URL read below is the same one checkSmsCaptcha posts to.
        String phoneKey = context.getString(R.string.drregister_api_fetchverifycode4register_param_phone);
        String verifyCodeChannelParamName = context.getString(R.string.drregister_api_fetchverifycode4register_param_verifyCodeChannel);
        String encryptedParamParamName = context.getString(R.string.drregister_api_fetchverifycode4register_param_encryptedParam);
        String captchaParamName = context.getString(R.string.drregister_api_fetchverifycode4register_param_captcha);
        // 极验
        String geeTestChallengeParamName = context.getString(R.string.drregister_api_fetchverifycode4register_param_geechallenge);
        String geeTestValidateParamName = context.getString(R.string.drregister_api_fetchverifycode4register_param_geevalidate);
        String geeTestSeccodeParamName = context.getString(R.string.drregister_api_fetchverifycode4register_param_geeseccode);

        String url = context.getString(R.string.drregister_api_fetchverifycode4register);
        // Only the phone value is encrypted; the channel, GeeTest and captcha values are sent
        // exactly as passed in.
        String encryptedPhone = EncryptUtils.encrypt(phone2Confirm);
        Map<String, String> params = new HashMap<>();
        params.put(phoneKey, encryptedPhone);
        params.put(verifyCodeChannelParamName, "SMS");
        // The encrypted-param field holds the phone field's name, not its value; that field is the
        // only one whose value was encrypted above.
        params.put(encryptedParamParamName, phoneKey);
        // 极验
        if(!TextUtils.isEmpty(geeTestChallenge)) {
            params.put(geeTestChallengeParamName, geeTestChallenge);
            params.put(geeTestValidateParamName, geeTestValidate);
            params.put(geeTestSeccodeParamName, geeTestSeccode);
        }
        // 傻瓜验证码
        if(!TextUtils.isEmpty(indexCaptcha)){
            params.put(captchaParamName, indexCaptcha);
        }

        // flatMap unwraps the ContentWrapper and re-emits its content. Flowable.just rejects null,
        // so a null content ends the stream with an error rather than an item.
        return ServiceCreator
                .createWithDefaultLogin("requestSmsCodeWithCaptcha", captchaRequest.registerSmsCaptcha(url, params))
                .flatMap(new Function<ContentWrapper<SmsCaptchaEntity>, Flowable<SmsCaptchaEntity>>() {
                    @Override
                    public Flowable<SmsCaptchaEntity> apply(ContentWrapper<SmsCaptchaEntity> smsCaptchaEntityWrapper) throws Exception {
                        return Flowable.just(smsCaptchaEntityWrapper.getContent());
                    }
                });

    }


    /**
     * 请求语音验证码
     *
     * @param context
     *            the context
     * @param phone2Confirm
     *            the phone2 confirm
     * @return the flowable
     */
    @Override
    public Flowable<SmsCaptchaEntity> checkSmsCaptcha(Context context, String phone2Confirm,
                                                       String geeTestChallenge, String geeTestSeccode, String geeTestValidate,
                                                       String indexCaptcha) {

        // Posts to the same endpoint as requestSmsCaptcha, but goes through the
        // registerVoiceCaptcha Retrofit method.
        String url = context.getString(R.string.drregister_api_fetchverifycode4register);
        String phoneKey = context
                .getString(R.string.drregister_api_fetchverifycode4register_param_phone);
        // 极验
        String geeTestChallengeParamName = context.getString(R.string.drregister_api_fetchverifycode4register_param_geechallenge);
        String geeTestValidateParamName = context.getString(R.string.drregister_api_fetchverifycode4register_param_geevalidate);
        String geeTestSeccodeParamName = context.getString(R.string.drregister_api_fetchverifycode4register_param_geeseccode);
        String verifyCodeChannelParamName = context.getString(R.string.drregister_api_fetchverifycode4register_param_verifyCodeChannel);
        String encryptedParamParamName = context.getString(R.string.drregister_api_fetchverifycode4register_param_encryptedParam);
        String captchaParamName = context.getString(R.string.drregister_api_fetchverifycode4register_param_captcha);

        String encryptedPhone = EncryptUtils.encrypt(phone2Confirm);
        Map<String, String> params = new HashMap<>();
        params.put(phoneKey, encryptedPhone);
        // 极验
        if(!TextUtils.isEmpty(geeTestChallenge)) {
            params.put(geeTestChallengeParamName, geeTestChallenge);
            params.put(geeTestValidateParamName, geeTestValidate);
            params.put(geeTestSeccodeParamName, geeTestSeccode);
        }
        // 傻瓜验证码
        if(!TextUtils.isEmpty(indexCaptcha)){
            params.put(captchaParamName, indexCaptcha);
        }
        // This sends the same fields as requestSmsCaptcha except for the channel "VOICE". The order
        // of the puts does not matter in the map.
        params.put(verifyCodeChannelParamName, "VOICE");
        params.put(encryptedParamParamName, phoneKey);

        // Uses the tag requestVoiceCodeWithGeetest, which keeps it apart from the SMS variant's
        // requestSmsCodeWithCaptcha tag.
        return ServiceCreator
                .createWithDefaultLogin("requestVoiceCodeWithGeetest", captchaRequest.registerVoiceCaptcha(url, params))
                .flatMap(new Function<ContentWrapper<SmsCaptchaEntity>, Flowable<SmsCaptchaEntity>>() {

                    @Override
                    public Flowable<SmsCaptchaEntity> apply(ContentWrapper<SmsCaptchaEntity> sessionWrapper) throws Exception {
                        return Flowable.just(sessionWrapper.getContent());
                    }
                });

    }

    /**
     * 注册
     * @param context context
     * @param phone 手机号
     * @param password 密码
     * @param smsCaptcha 短信验证码
     * @param geeTestChallenge 极验ID
     * @param geeTestSeccode 极验的code
     * @param geeTestValidate 极验的validate
     * @param indexCaptcha 傻瓜验证码
     * @param securityToken securityToken
     */
    @Override
    public Flowable<RegisterEntity> register(Context context, String phone, String password,
                                                 String smsCaptcha, String geeTestChallenge, String geeTestSeccode, String geeTestValidate,
                                                 String indexCaptcha,
                                                 String inviteCode,
                                                 String securityToken) {


        String phoneKey = context.getString(R.string.drregister_api_register_param_phone);
        String password1Key = context
                .getString(R.string.drregister_api_register_param_password);
        String password2Key = context
                .getString(R.string.drregister_api_register_param_password_confirm);
        String inviteCodeKey = context.getString(R.string.drregister_api_register_param_referral_name);
        String smsCaptchaKey = context.getString(R.string.drregister_api_register_param_phone_response_code);
        String encryptedParams = context.getString(R.string.drregister_api_register_param_encrypted_param);
        String url = context.getString(R.string.drregister_api_register);
        // Joins the three field names with semicolons; for example, names p, pw and pw2 give
        // "p;pw;pw2". These are exactly the three fields whose values are encrypted below.
        String noEncryptParamNames = phoneKey + ";" + password1Key + ";" + password2Key;
        // 极验
        String geeTestChallengeParamName = context.getString(R.string.drregister_api_register_param_geechallenge);
        String geeTestValidateParamName = context.getString(R.string.drregister_api_register_param_geevalidate);
        String geeTestSeccodeParamName = context.getString(R.string.drregister_api_register_param_geeseccode);
        // 傻瓜验证码
        String indexCaptchaParamName = context.getString(R.string.drregister_api_register_param_captcha);
        String clientSourceTypeParamName = context.getString(R.string.drregister_api_register_param_client_source_type);

        // The password is encrypted once, and the same result fills both the password and
        // confirmation fields, so the two always match on the wire.
        String encryptedPhone = EncryptUtils.encrypt(phone);
        String encryptedPassword = EncryptUtils.encrypt(password);
        Map<String, String> params = new HashMap<>();
        params.put(phoneKey, encryptedPhone);
        params.put(password1Key, encryptedPassword);
        params.put(password2Key, encryptedPassword);
        // The agreement flag uses a literal key and value rather than a resource, and it is sent
        // on every register call.
        params.put("acceptAgreement", "on");
        params.put(smsCaptchaKey, smsCaptcha);
        // smsCaptcha is sent as given, without encryption.
        params.put(encryptedParams, noEncryptParamNames);

        // 极验
        if(!TextUtils.isEmpty(geeTestChallenge)) {
            params.put(geeTestChallengeParamName, geeTestChallenge);
            params.put(geeTestValidateParamName, geeTestValidate);
            params.put(geeTestSeccodeParamName, geeTestSeccode);
        }else{
            // 傻瓜验证码
            params.put(indexCaptchaParamName, indexCaptcha);
        }

        //根据初始注册带入的参数设定渠道等信息
        if(!TextUtils.isEmpty(inviteCode)){
            // A non-empty invite code sets the source type "Zhibo" and sends the code itself. With
            // no code, the source is "MARKET_LANDING_PAGE" and the referral comes from
            // ContextUtils.getDefaultReferralName().
            params.put(clientSourceTypeParamName, "Zhibo");
            params.put(inviteCodeKey, inviteCode);
        }else{
            params.put(clientSourceTypeParamName, "MARKET_LANDING_PAGE");
            params.put(inviteCodeKey, ContextUtils.getDefaultReferralName());
        }

        // 如果当前有第三方登录信息存在, 则将第三方类型和openId同时传进去
        final boolean thirdPartySent = ThirdPartyLoginHolder.hasInfo();
        // thirdPartySent is final and captured by the response handler below. That handler
        // therefore acts on whether this call sent the third-party fields, not on the holder's
        // state when the response arrives.
        if(thirdPartySent){
            // The pending third-party login is read while the parameters are built and cleared
            // only after the server answers successfully, so a failed call keeps it for a later
            // call to register.
            ThirdPartyInfo info = ThirdPartyLoginHolder.getInfo();
            String thirdPartyTypeParamName = context.getString(R.string.drregister_api_param_thirdParty_type);
            String openUidParamName = context.getString(R.string.drregister_api_param_thirdParty_open_uid);
            params.put(thirdPartyTypeParamName, info.getSource());
            params.put(openUidParamName, info.getOpenId());
        }

        // securityToken travels as the security-token HTTP header declared on
        // RegisterRequest.register, not as a form field.
        return ServiceCreator
                .createWithDefaultLogin("register", registerRequest.register(url, params, securityToken))
                .flatMap(new Function<ContentWrapper<RegisterEntity>, Flowable<RegisterEntity>>() {
                    @Override
                    public Flowable<RegisterEntity> apply(ContentWrapper<RegisterEntity> registerEntityContentWrapper) throws Exception {
                        if(thirdPartySent){
                            ThirdPartyLoginHolder.clear();
                        }
                        return Flowable.just(registerEntityContentWrapper.getContent());
                    }
                });

    }


    @Override
    public Flowable<SmsCaptchaEntity> verifySmsCaptcha(Context context, String phoneOrEmail, String geeTestChallenge, String geeTestSeccode, String geeTestValidate, String indexCaptcha) {
        // Requests a password-reset code using the fetchverifycode resources, which are separate
        // from the register-code resources used by requestSmsCaptcha.
        String url = context.getString(R.string.drregister_api_fetchverifycode);
        String fieldNameEmailOrPhone = context
                .getString(R.string.drregister_api_fetchverifycode_param_emailOrPhone);
        String fieldNameCaptcha = context
                .getString(R.string.drregister_api_fetchverifycode_param_captcha);
        String fieldNameCodeType = context
                .getString(R.string.drregister_api_fetchverifycode_param_type);
        String paramNames = context.getString(R.string.drregister_api_fetchverifycode_param_encryptedParam);

        String phone2ConfirmEncrypted = EncryptUtils.encrypt(phoneOrEmail);
        Map<String, String> params = new HashMap<>();
        params.put(fieldNameEmailOrPhone, phone2ConfirmEncrypted);
        params.put(fieldNameCaptcha, indexCaptcha);
        // The code type is fixed to "resetpwd" for every call of this method.
        params.put(fieldNameCodeType, "resetpwd");
        // The encrypted-param field names the email-or-phone field, the only value encrypted in
        // this request.
        params.put(paramNames, fieldNameEmailOrPhone);

        // This check runs after the map is built. A non-empty challenge returns an error Flowable
        // carrying IllegalArgumentException, no request is sent, and the GeeTest seccode and
        // validate arguments are never used.
        if(!TextUtils.isEmpty(geeTestChallenge)) {
            return Flowable.error(new IllegalArgumentException("SDK默认的使用lender api，忘记密码流程不支持极验证"));
        }

        return ServiceCreator
                .createWithDefaultLogin("forgetPasswordSmsCaptcha", captchaRequest.forgetPasswordSmsCaptcha(url, params))
                .flatMap(new Function<ContentWrapper<SmsCaptchaEntity>, Flowable<SmsCaptchaEntity>>() {
                    @Override
                    public Flowable<SmsCaptchaEntity> apply(ContentWrapper<SmsCaptchaEntity> smsCaptchaEntityWrapper) throws Exception {
                        return Flowable.just(smsCaptchaEntityWrapper.getContent());
                    }
                });

    }

    /**
     * Checks a password-reset code. Both values are sent unencrypted, and no encrypted-param field
     * is added.
     */
    @Override
    public Flowable<EmptyEntity> verifyResetPasswordSmsCaptcha(Context context, String emailOrPhone, String emailOrPhoneConfCode) {
        // Builds its own ForgetPasswordRequest proxy from NetworkFactory on each call, shadowing
        // the field of the same name.
        ForgetPasswordRequest forgetPasswordRequest = NetworkFactory.getRetrofit().create(ForgetPasswordRequest.class);
        String url = context.getString(R.string.drregister_api_reset_password_verify_sms_captcha);
        String emailOrPhoneKey = context.getString(R.string.drregister_api_reset_password_verify_sms_param_emailOrPhone);
        String emailOrPhoneConfCodeKey = context.getString(R.string.drregister_api_reset_password_verify_sms_param_confCode);
        Map<String, String> params = new HashMap<>();
        params.put(emailOrPhoneKey, emailOrPhone);
        params.put(emailOrPhoneConfCodeKey, emailOrPhoneConfCode);
        return ServiceCreator.createWithDefaultLogin("verifySmsCaptcha", forgetPasswordRequest.verifySmsCaptcha(url, params))
                .flatMap(new Function<ContentWrapper<EmptyEntity>, Flowable<EmptyEntity>>() {
                    @Override
                    public Flowable<EmptyEntity> apply(ContentWrapper<EmptyEntity> emptyEntityContentWrapper) throws Exception {
                        return Flowable.just(emptyEntityContentWrapper.getContent());
                    }
                });
    }

    /**
     * Checks a register SMS code. Like the reset check above, it builds its own proxy, here a
     * RegisterRequest that shadows the field, and uses the same tag, verifySmsCaptcha.
     */
    @Override
    public Flowable<EmptyEntity> verifyRegisterSmsCaptcha(Context context, String phone, String smsCaptcha) {
        RegisterRequest registerRequest = NetworkFactory.getRetrofit().create(RegisterRequest.class);
        String url = context.getString(R.string.drregister_api_register_verify_sms_captcha);
        String phoneKey = context.getString(R.string.drregister_api_register_verify_sms_param_phone);
        String smsCaptchaKey = context.getString(R.string.drregister_api_register_verify_sms_param_captcha);
        Map<String, String> params = new HashMap<>();
        // The phone and the code are sent unencrypted here, unlike in requestSmsCaptcha and register.
        params.put(phoneKey, phone);
        params.put(smsCaptchaKey, smsCaptcha);
        // The payload is an EmptyEntity, so the outcome reaches the subscriber only as an emitted
        // item or as an error.
        return ServiceCreator.createWithDefaultLogin("verifySmsCaptcha", registerRequest.verifySmsCaptcha(url, params))
                .flatMap(new Function<ContentWrapper<EmptyEntity>, Flowable<EmptyEntity>>() {
                    @Override
                    public Flowable<EmptyEntity> apply(ContentWrapper<EmptyEntity> emptyEntityContentWrapper) throws Exception {
                        return Flowable.just(emptyEntityContentWrapper.getContent());
                    }
                });
    }


    /**
     * Sets a new password for an email or phone identity with the reset code. Only the two
     * password fields are encrypted; the identity and the code are sent as given.
     */
    @Override
    public Flowable<EmptyEntity> resetPassword(Context context, String emailOrPhone, String newPassword, String confCode) {

        String emailOrPhoneKey = context.getString(R.string.drregister_api_reset_password_param_emailOrPhone);
        String confCodeKey = context.getString(R.string.drregister_api_reset_password_param_confCode);
        String newPasswordKey = context.getString(R.string.drregister_api_reset_password_param_password);
        String newPasswordConfirmKey = context.getString(R.string.drregister_api_reset_password_param_passwordConfirmation);
        String encryptedParamParamName = context.getString(R.string.drregister_api_reset_password_param_encryptedParam);
        // For example, field names np and np2 give "np;np2", the two fields whose values hold
        // encrypted data.
        String noEncryptedParamNames = newPasswordKey + ";" + newPasswordConfirmKey;
        String encryptedNewPassword = EncryptUtils.encrypt(newPassword);
        Map<String, String> params = new HashMap<>();
        params.put(emailOrPhoneKey, emailOrPhone);
        params.put(confCodeKey, confCode);
        params.put(newPasswordKey, encryptedNewPassword);
        // The same encrypted value fills both the password and confirmation fields, so they cannot
        // differ.
        params.put(newPasswordConfirmKey, encryptedNewPassword);
        params.put(encryptedParamParamName, noEncryptedParamNames);

        String url = context.getString(R.string.drregister_api_reset_password);

        // Uses the shared field proxy, unlike verifyResetPasswordSmsCaptcha, which builds its own
        // on each call.
        return ServiceCreator
                .createWithDefaultLogin("resetPassword", forgetPasswordRequest.resetPassword(url, params))
                .flatMap(new Function<ContentWrapper<EmptyEntity>, Flowable<EmptyEntity>>() {
                    @Override
                    public Flowable<EmptyEntity> apply(ContentWrapper<EmptyEntity> emptyEntityContentWrapper) throws Exception {
                        return Flowable.just(emptyEntityContentWrapper.getContent());
                    }
                });

    }


}
