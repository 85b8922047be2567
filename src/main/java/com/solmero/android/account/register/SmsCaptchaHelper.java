/*
 * Wraps the register request helper's three SMS captcha calls: request, verify and check. Each
 * call comes in three forms. One form takes the three Geetest values and passes a null code, one
 * takes those values plus a code, and a ByKey form takes only the phone and code and passes the
 * Geetest values as null. No form does work of its own; each returns the request helper's Flowable
 * as it is.
 */
package com.solmero.android.account.register;

import android.content.Context;

import com.solmero.android.account.Account;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;

import io.reactivex.Flowable;

class SmsCaptchaHelper {

  /**
   * Passed as the first argument of every request-helper call for the whole life of this helper.
   */
  private Context context;

  public SmsCaptchaHelper(Context context) {
    this.context = context;
  }

  public Flowable<SmsCaptchaEntity> requestSmsCaptcha(String phone, String geetestChallenge,
      String geetestSeccode, String geetestValidate) {
    // Delegates to the WithCode form with a null code, so both forms share one call path.
    return requestSmsCaptchaWithCode(phone, geetestChallenge, geetestSeccode, geetestValidate, null);
  }

  public Flowable<SmsCaptchaEntity> requestSmsCaptchaWithCode(String phone, String geetestChallenge,
      String geetestSeccode, String geetestValidate, String code) {
    return Account.Register.getRequestHelper()
        .requestSmsCaptcha(context, phone, geetestChallenge, geetestSeccode, geetestValidate, code);
  }

  public Flowable<SmsCaptchaEntity> requestSmsCaptchaByKey(String phone, String code) {
    // The three Geetest values are null.
    return Account.Register.getRequestHelper()
        .requestSmsCaptcha(context, phone, null, null, null, code);
  }

  public Flowable<SmsCaptchaEntity> verifySmsCaptchaByKey(String phone, String code) {
    // The three Geetest values are null.
    return Account.Register.getRequestHelper()
        .verifySmsCaptcha(context, phone, null, null, null, code);
  }

  public Flowable<SmsCaptchaEntity> verifySmsCaptcha(String phone, String geetestChallenge,
      String geetestSeccode, String geetestValidate) {
    // Same pattern as requestSmsCaptcha: the Geetest values with a null code.
    return verifySmsCaptchaWithCode(phone, geetestChallenge, geetestSeccode, geetestValidate, null);
  }

  public Flowable<SmsCaptchaEntity> verifySmsCaptchaWithCode(String phone, String geetestChallenge,
      String geetestSeccode, String geetestValidate, String code) {
    return Account.Register.getRequestHelper()
        .verifySmsCaptcha(context, phone, geetestChallenge, geetestSeccode, geetestValidate, code);
  }

  public Flowable<SmsCaptchaEntity> checkSmsCaptcha(String phone, String geetestChallenge,
      String geetestSeccode, String geetestValidate) {
    // Same pattern again for checkSmsCaptcha, forwarding a null code.
    return checkSmsCaptchaWithCode(phone, geetestChallenge, geetestSeccode, geetestValidate, null);
  }

  public Flowable<SmsCaptchaEntity> checkSmsCaptchaWithCode(String phone, String geetestChallenge,
      String geetestSeccode, String geetestValidate, String code) {
    return Account.Register.getRequestHelper()
        .checkSmsCaptcha(context, phone, geetestChallenge, geetestSeccode, geetestValidate, code);
  }

  public Flowable<SmsCaptchaEntity> checkSmsCaptchaByKey(String phone, String code) {
    // The three Geetest values are null.
    return Account.Register.getRequestHelper()
        .checkSmsCaptcha(context, phone, null, null, null, code);
  }
}
