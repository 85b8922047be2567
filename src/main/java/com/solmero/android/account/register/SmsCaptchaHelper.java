package com.solmero.android.account.register;

import android.content.Context;

import com.solmero.android.account.Account;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;

import io.reactivex.Flowable;

/**
 * Binds a Context to the register request helper's SMS captcha calls. Each method returns the
 * helper's Flowable without subscribing to it.
 */
class SmsCaptchaHelper {

  private Context context;

  public SmsCaptchaHelper(Context context) {
    this.context = context;
  }

  public Flowable<SmsCaptchaEntity> requestSmsCaptcha(String phone, String sceneType,
      String geetestKey, String geetestValue) {
    // Same as the WithCode variant with a null code.
    return requestSmsCaptchaWithCode(phone, sceneType, geetestKey, geetestValue, null);
  }

  public Flowable<SmsCaptchaEntity> requestSmsCaptchaWithCode(String phone, String sceneType,
      String geetestKey, String geetestValue, String code) {
    return Account.Register.getRequestHelper()
        .requestSmsCaptcha(context, phone, sceneType, geetestKey, geetestValue, code);
  }

  public Flowable<SmsCaptchaEntity> requestSmsCaptchaByKey(String key, String code) {
    // The key goes in the phone position, and scene type and both geetest values are null.
    return Account.Register.getRequestHelper()
        .requestSmsCaptcha(context, key, null, null, null, code);
  }

  public Flowable<SmsCaptchaEntity> verifySmsCaptchaByKey(String key, String code) {
    // The key goes in the phone position, and the SMS code, scene type and verify key are null.
    return Account.Register.getRequestHelper()
        .verifySmsCaptcha(context, key, null, null, null, code);
  }

  public Flowable<SmsCaptchaEntity> verifySmsCaptcha(String phone, String smsVerifyCode,
      String sceneType, String verifyKey) {
    // Same as the WithCode variant with a null code.
    return verifySmsCaptchaWithCode(phone, smsVerifyCode, sceneType, verifyKey, null);
  }

  public Flowable<SmsCaptchaEntity> verifySmsCaptchaWithCode(String phone, String smsVerifyCode,
      String sceneType, String verifyKey, String code) {
    return Account.Register.getRequestHelper()
        .verifySmsCaptcha(context, phone, smsVerifyCode, sceneType, verifyKey, code);
  }

  public Flowable<SmsCaptchaEntity> checkSmsCaptcha(String phone, String smsVerifyCode,
      String sceneType, String verifyKey) {
    // Same as the WithCode variant with a null code.
    return checkSmsCaptchaWithCode(phone, smsVerifyCode, sceneType, verifyKey, null);
  }

  public Flowable<SmsCaptchaEntity> checkSmsCaptchaWithCode(String phone, String smsVerifyCode,
      String sceneType, String verifyKey, String code) {
    return Account.Register.getRequestHelper()
        .checkSmsCaptcha(context, phone, smsVerifyCode, sceneType, verifyKey, code);
  }

  public Flowable<SmsCaptchaEntity> checkSmsCaptchaByKey(String key, String code) {
    // The key goes in the phone position, and the other fields except code are null.
    return Account.Register.getRequestHelper()
        .checkSmsCaptcha(context, key, null, null, null, code);
  }
}
