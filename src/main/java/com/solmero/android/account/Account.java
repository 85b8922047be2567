/*
 * Groups the account module's entry points into a registration part and a login part. The
 * registration part opens the registration screen through an implicit intent limited to this app's
 * package. It also lazily supplies a request helper for GeeTest, SMS captcha, password reset and
 * registration calls. The login part lazily builds one shared instance that loads the QQ, WeChat
 * and Weibo app IDs, and lazily supplies the login service. Each lazily created object is kept in
 * a static field and shared across the process after the first getter call.
 */
package com.solmero.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.account.login.DefaultAccountLoginService;
import com.solmero.android.account.login.ThirdPartyInfo;
import com.solmero.android.account.login.internal.LoginSmsEntity;
import com.solmero.android.account.register.net.DefaultRegisterService;
import com.solmero.android.account.register.net.entity.RegisterEntity;
import com.solmero.android.account.register.net.entity.SmsCaptchaEntity;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.geetest.GtResult;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

/**
 * <p>账号操作的主要api。可用于启动注册等页面</p>
 *
 */

public class Account {
  public static class Register {
    /**
     * Contract for the registration network calls. Each result arrives as a Flowable, and GeeTest
     * values are passed as separate challenge, seccode and validate strings.
     */
    public interface RequestHelper {
      Flowable<? extends GeeTestEntity> getGeetestParams(Context context);

      Flowable<EmptyEntity> verifyRegisterSmsCaptcha(Context context, String phone, String mobileCode);

      Flowable<EmptyEntity> resetPassword(Context context, String emailOrPhone, String newPassword,
          String confCode);

      Flowable<SmsCaptchaEntity> requestSmsCaptcha(Context context, String phone,
          String geeTestChallenge, String geeTestSeccode, String geeTestValidate,
          String indexCaptcha);

      Flowable<RegisterEntity> register(Context context, String phone, String password,
          String smsCaptcha, String geeTestChallenge, String geeTestSeccode, String geeTestValidate,
          String indexCaptcha, String inviteCode, String securityToken);

      Flowable<Boolean> isGeetestEnabled(Context context, boolean isSocialSecurity);

      Flowable<EmptyEntity> verifyResetPasswordSmsCaptcha(Context context, String phone, String mobileCode);

      Flowable<SmsCaptchaEntity> checkSmsCaptcha(Context context, String phone,
          String geeTestChallenge, String geeTestSeccode, String geeTestValidate,
          String indexCaptcha);

      Flowable<SmsCaptchaEntity> verifySmsCaptcha(Context context, String phoneOrEmail,
          String geeTestChallenge, String geeTestSeccode, String geeTestValidate,
          String indexCaptcha);
    }

    /**
     * Package-private, so code in this package can set another helper. getRequestHelper only
     * builds the default when this is still null, so an assignment made before the first call
     * wins.
     */
    static RequestHelper requestHelper;

    /**
     * The intent has only an action and the caller's own package, so it can resolve only to an
     * activity in this app that declares that action. If none does, startActivity throws
     * ActivityNotFoundException.
     */
    public static void startRegister(@NonNull Activity activity) {
      activity.startActivity(new Intent("com.solmero.android.account.ACTION_REGISTER")
          .setPackage(activity.getPackageName()));
    }

    /**
     * The first call creates DefaultRegisterService and stores it. Later calls return that same
     * object.
     */
    public static RequestHelper getRequestHelper() {
      if (requestHelper == null) {
        requestHelper = new DefaultRegisterService();
      }

      return requestHelper;
    }
  }

  public static class Login {
    private static Login instance;
    private static AccountLoginService accountLoginService;

    private static String accessToken;

    /**
     * Static, so the values outlive the instance and are what the getters of the single instance
     * return.
     */
    private static String qqAppId;
    private static String weixinAppId;
    private static String weiboAppId;

    /**
     * Each ID is loaded from ContextUtils by its key only when TextUtils.isEmpty finds it null or
     * "". A value already set is kept.
     */
    @MainThread
    private Login() {
      qqAppId = TextUtils.isEmpty(qqAppId) ? ContextUtils.getString("qq_appid") : qqAppId;
      weixinAppId = TextUtils.isEmpty(weixinAppId)
          ? ContextUtils.getString("weixin_appid") : weixinAppId;
      weiboAppId = TextUtils.isEmpty(weiboAppId)
          ? ContextUtils.getString("weibo_appid") : weiboAppId;
    }

    /**
     * The first call runs the constructor, which loads the app IDs. Later calls return the stored
     * instance without reloading them.
     */
    public static Login getInstance() {
      if (instance == null) {
        instance = new Login();
      }
      return instance;
    }

    // Empty handlers for results that need no further processing.
    static void ignoreResult(EmptyEntity entity) throws Exception {}

    /**
     * Has the shape of an RxJava Consumer of Throwable, so it can be given as the error callback
     * of subscribe. That keeps failures out of RxJava's global error handler and drops them
     * silently.
     */
    static void ignoreError(Throwable throwable) throws Exception {}

    /**
     * Built on first use, like Register's helper. This field is private, though, so no code
     * outside Login can swap the implementation.
     */
    public static AccountLoginService getLoginService() {
      if (accountLoginService == null) {
        accountLoginService = new DefaultAccountLoginService();
      }
      return accountLoginService;
    }

    public String getAccessToken() {
      return accessToken;
    }

    public String getQqAppId() {
      return qqAppId;
    }

    public String getWeixinAppId() {
      return weixinAppId;
    }

    public String getWeiboAppId() {
      return weiboAppId;
    }

    /**
     * Login-side network contract, reached through getLoginService.
     */
    public interface AccountLoginService {
      /**
       * 获取AccessToken，并更新当前用户
       *
       * @param context Context
       * @return AccessToken
       */
      Flowable<String> fetchAccessToken(Context context);

      /**
       * 账号登录
       *
       * @param context Context
       * @param account 登录账号
       * @param password 登录密码
       * @param gtResult 极验验证结果
       * @return Emptyentity
       */
      Flowable<EmptyEntity> login(Context context, String account, String password, GtResult gtResult,
          String geeTest, String groupId);

      /**
       * 第三方登录
       *
       * @param context Context
       * @param thirdPartyInfo 第三方登录信息
       * @return Emptyentity
       */
      Flowable<EmptyEntity> thirdLogin(Context context, ThirdPartyInfo thirdPartyInfo);

      /**
       * 查询极验验证信息
       *
       * @param context Context
       * @return 极验验证信息
       */
      Flowable<? extends GeeTestEntity> queryGeeTest(Context context, String accountType);

      /**
       * 发送手机登录验证码
       *
       * @param context Context
       * @param phoneNumber 手机号
       * @return LoginSmsEntity
       */
      Flowable<? extends LoginSmsEntity> sendSmsCode(Context context, String phoneNumber, String groupId);

      /**
       * 第三方登录绑定
       *
       * @param context Context
       * @param account 绑定账号
       * @param password 绑定密码
       * @param thirdPartyInfo 第三方登录信息
       * @return EmptyEntity
       */
      Flowable<EmptyEntity> thirdBind(Context context, String account, String password,
          ThirdPartyInfo thirdPartyInfo);
    }
  }
}
