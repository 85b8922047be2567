/*
 * Implements the login service with RxJava over request helpers. Password login, third-party login
 * and third-party bind each send their request and pass the response through ApiInterceptor under
 * an API name. They then use the returned service ticket for an SSO security check, whose result
 * is what they emit. fetchAccessToken turns the token response into the current User and adds the
 * token as an Authorization header. The SMS code and GeeTest queries read their endpoints from
 * string resources and unwrap the response content.
 */
package com.solmero.android.account.login;

import android.content.Context;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.entity.GeeTestEntity;
import com.solmero.android.account.login.internal.LoginGeeTestEntity;
import com.solmero.android.account.login.internal.LoginRequest;
import com.solmero.android.account.login.internal.LoginSmsEntity;
import com.solmero.android.account.login.internal.ProfileRequest;
import com.solmero.android.account.login.internal.ProfileRequest.AccessTokenContent;
import com.solmero.android.account.utils.AuthUrlBuilder;
import com.solmero.android.geetest.GtResult;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ApiInterceptor;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.user.User;
import com.solmero.android.user.UserStatus;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public class DefaultAccountLoginService implements Account.Login.AccountLoginService {
  /**
   * subscribeOn moves the request to the IO scheduler. observeOn comes before flatMap and map, so
   * the interceptor, the user update and the header change all run on the main thread.
   */
  @Override public Flowable<String> fetchAccessToken(Context context) {
    return ProfileRequest.Helper.requestAccessToken(context)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap(ApiInterceptor.create("getToken"))
        .map(new Function<ContentWrapper<AccessTokenContent>, String>() {
          // The numeric user id becomes the aid string through String.valueOf; for example, 42
          // becomes "42".
          @Override public String apply(ContentWrapper<AccessTokenContent> wrapper) {
            User user = new User();
            user.setAid(String.valueOf(wrapper.getContent().getUserId()));
            user.setUsername(wrapper.getContent().getUserName());
            UserStatus.setUser(user);
            // Later calls of this session carry the token, as after a restart with a saved one.
            NetworkFactory.addHeader("Authorization", wrapper.getContent().getAccessToken());

            // Emits the same token string that was just set as the header.
            return wrapper.getContent().getAccessToken();
          }
        });
  }

  /**
   * The last two arguments go on in order as challenge and validate to loginWithGeetest, whatever
   * names the interface gives them.
   */
  @Override public Flowable<EmptyEntity> login(final Context context, final String account,
      String password, GtResult gtResult, String challenge, String validate) {
    // ApiInterceptor sits before subscribeOn here, so it runs on the IO thread. The SSO flatMap
    // after observeOn starts on the main thread.
    return LoginRequest.Helper
        .loginWithGeetest(context, account, password, gtResult, challenge, validate)
        .flatMap(ApiInterceptor.create("login"))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap(new Function<ContentWrapper<LoginEntity>, Flowable<EmptyEntity>>() {
          // The login content is dropped. Only the EmptyEntity stream of the SSO check on its
          // service ticket is emitted.
          @Override public Flowable<EmptyEntity> apply(ContentWrapper<LoginEntity> wrapper) {
            return LoginRequest.Helper.requestSsoSecurityCheck(context,
                wrapper.getContent().getServiceTicket());
          }
        });
  }

  @Override public Flowable<EmptyEntity> thirdLogin(final Context context, ThirdPartyInfo thirdPartyInfo) {
    return LoginRequest.Helper.thirdPartyLoginRequest(context, thirdPartyInfo)
        .flatMap(ApiInterceptor.create("thirdLogin"))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap(new Function<ContentWrapper<LoginEntity>, Flowable<EmptyEntity>>() {
          @Override public Flowable<EmptyEntity> apply(ContentWrapper<LoginEntity> wrapper) {
            return LoginRequest.Helper.requestSsoSecurityCheck(context,
                wrapper.getContent().getServiceTicket());
          }
        });
  }

  @Override
  public Flowable<EmptyEntity> thirdBind(final Context context, String account, String password,
      ThirdPartyInfo thirdPartyInfo) {
    // Here observeOn comes before the ApiInterceptor step, so interception runs on the main
    // thread, unlike login and thirdLogin.
    return LoginRequest.Helper.thirdPartyBindRequest(context, account, password, thirdPartyInfo)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap(ApiInterceptor.create("thirdBind"))
        .flatMap(new Function<ContentWrapper<LoginEntity>, Flowable<EmptyEntity>>() {
          @Override public Flowable<EmptyEntity> apply(ContentWrapper<LoginEntity> wrapper) {
            return LoginRequest.Helper.requestSsoSecurityCheck(context,
                wrapper.getContent().getServiceTicket());
          }
        });
  }

  // Runs the SSO security check for the service ticket and then emits the original login content.
  static Publisher ssoSecurityCheck(LoginRequest request, String api, final ContentWrapper wrapper)
      throws Exception {
    // The wrapper's content is cast to LoginEntity to get the ticket. Content of another type
    // throws ClassCastException.
    return ServiceCreator.createWithDefaultLogin("ssoSecurityCheck",
        request.ssoSecurityCheck(api, true, ((LoginEntity) wrapper.getContent()).getServiceTicket()))
        .flatMap(new Function<ContentWrapper, Publisher<Object>>() {
          // The check's response is ignored. Each item it emits is replaced by the earlier login
          // content, and an error from the check fails the stream.
          @Override public Publisher<Object> apply(ContentWrapper response) {
            return Flowable.just(wrapper.getContent());
          }
        });
  }

  /**
   * Raw-typed unwrap that emits the wrapper's content as a one-item Flowable.
   */
  static Publisher justContent(ContentWrapper wrapper) throws Exception {
    return Flowable.just(wrapper.getContent());
  }

  @Override
  public Flowable<? extends LoginSmsEntity> sendSmsCode(Context context, String phone,
      String groupId) {
    // The endpoint is read from a string resource and resolved through AuthUrlBuilder on each
    // call.
    String api = AuthUrlBuilder.resolveUrl(context
        .getString(R.string.drlogin_config_api_fetchSmsCode));

    // No schedulers are set here, unlike the login calls. Threading depends on ServiceCreator and
    // on the subscriber.
    return ServiceCreator.createWithDefaultLogin("querySmsCode",
        NetworkFactory.getRetrofit().create(LoginRequest.class).smsCodeRequest(api, groupId, phone))
        .flatMap(new Function<ContentWrapper<LoginSmsEntity>, Flowable<? extends LoginSmsEntity>>() {
          @Override
          public Flowable<? extends LoginSmsEntity> apply(
              ContentWrapper<LoginSmsEntity> wrapper) {
            return Flowable.just(wrapper.getContent());
          }
        });
  }

  @Override public Flowable<? extends GeeTestEntity> queryGeeTest(Context context, String loginName) {
    String api = AuthUrlBuilder.resolveUrl(context
        .getString(R.string.drlogin_config_api_queryGeetest));

    return ServiceCreator.createWithDefaultLogin("queryGeetest",
        NetworkFactory.getRetrofit().create(LoginRequest.class).geetestRequest(api))
        .flatMap(new Function<ContentWrapper<LoginGeeTestEntity>, Flowable<? extends GeeTestEntity>>() {
          @Override public Flowable<? extends GeeTestEntity> apply(ContentWrapper<LoginGeeTestEntity> wrapper) {
            // LoginGeeTestEntity is emitted as is. It fits the GeeTestEntity bound, so callers
            // read it through the base type.
            return Flowable.just(wrapper.getContent());
          }
        });
  }

  /**
   * Binds a request object and endpoint so that ssoSecurityCheck can be applied as a flatMap step
   * to each incoming ContentWrapper.
   */
  private static final class SsoSecurityCheckFunction implements Function {
    private LoginRequest loginRequest;
    private String api;

    SsoSecurityCheckFunction(LoginRequest loginRequest, String api) {
      this.loginRequest = loginRequest;
      this.api = api;
    }

    @Override
    public Object apply(Object obj) throws Exception {
      // Input that is not a ContentWrapper fails here with ClassCastException.
      return DefaultAccountLoginService.ssoSecurityCheck(this.loginRequest, this.api, (ContentWrapper) obj);
    }
  }
}
