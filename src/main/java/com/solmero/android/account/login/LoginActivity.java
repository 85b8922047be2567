package com.solmero.android.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.login.internal.MyHomeAsUpDrawable;
import com.solmero.android.account.login.internal.QQLoginHelper;
import com.solmero.android.account.login.internal.ThirdPartyLogin;
import com.solmero.android.account.login.internal.ThirdPartyLoginContent;
import com.solmero.android.account.login.internal.WeiboLoginHelper;
import com.solmero.android.account.login.internal.WeixinLoginHelper;
import com.solmero.android.account.register.ForgetPasswordActivity;
import com.solmero.android.account.utils.RouterResponseHelper;
import com.solmero.android.account.utils.SyncTokenHelper;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.network.retrofit.ApiError;
import com.solmero.android.router.Router;
import com.solmero.android.security.DeviceFingerPrint;
import com.solmero.android.security.Security;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

import io.reactivex.functions.Consumer;

/**
 * Password login, started by the action com.solmero.android.account.ACTION_LOGIN. It also offers
 * sign-in with QQ, WeChat or Weibo; in bind mode (extra "idThirdpartyLogin") the account typed
 * here is linked to the third-party identity in extra "thirdpartyInfo". A successful login posts
 * the logged-in event and finishes with RESULT_OK.
 */
public class LoginActivity extends LoginSecurityActivity implements View.OnClickListener {
    static final int REQUEST_REGISTER = 201;
    static final int REQUEST_FORGET_PASSWORD = 202;

    @Res
    MyEditText etAccount;
    @Res
    MyEditText etPassword;
    @Res
    CheckBox cbEye;
    @Res
    Button btnLogin;
    @Res
    TextView tvForgetPassword;
    @Res
    TextView tvRegister;
    @Res
    TextView tvSmsLogin;
    @Res
    View llThirdParty;
    @Res
    Button btnQQ;
    @Res
    Button btnWeixin;
    @Res
    Button btnWeibo;

    private boolean bindMode;
    private ThirdPartyInfo thirdPartyInfo;
    private QQLoginHelper qqLoginHelper;
    private WeiboLoginHelper weiboLoginHelper;
    private WeixinLoginHelper weixinLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drlogin_activity_login);
        AutomaticViewHolderUtil.bind(this, findViewById(R.id.llLoginRoot));

        bindMode = getIntent().getBooleanExtra("idThirdpartyLogin", false);
        thirdPartyInfo = (ThirdPartyInfo) getIntent().getSerializableExtra("thirdpartyInfo");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(new MyHomeAsUpDrawable(this));
            getSupportActionBar().setElevation(0f);
            getSupportActionBar().setTitle(bindMode ? R.string.drlogin_bind_title : R.string.drlogin_title);
        }

        String targetAccount = getIntent().getStringExtra("extra_login_with_target_account");
        if (!TextUtils.isEmpty(targetAccount)) {
            etAccount.setText(targetAccount);
        }
        etAccount.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etAccount.setOnEditorActionListener(AccountEditorActionListener.create(this));
        etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etPassword.setOnEditorActionListener(PasswordEditorActionListener.create(this));
        cbEye.setOnCheckedChangeListener(EyeCheckedChangeListener.create(this));

        btnLogin.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvSmsLogin.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnWeixin.setOnClickListener(this);
        btnWeibo.setOnClickListener(this);
        // Binding links an existing account, so the other ways in are hidden.
        int otherWays = bindMode ? View.GONE : View.VISIBLE;
        llThirdParty.setVisibility(otherWays);
        tvRegister.setVisibility(otherWays);
        tvSmsLogin.setVisibility(otherWays);

        DeviceFingerPrint.init(this);
        OttoBus.register(this);
    }

    @Override
    protected void onDestroy() {
        OttoBus.unregister(this);
        super.onDestroy();
    }

    /**
     * WeChat's answer to WeixinLoginHelper, posted by the app's WXEntryActivity.
     */
    @Subscribe
    public void onWeixinAuth(ThirdPartyInfo info) {
        if ("WEIXIN".equals(info.getSource())) {
            thirdLogin(info);
        }
    }

    static void handleCheckedChanged(LoginActivity activity, CompoundButton button, boolean checked) {
        activity.etPassword.setInputType(InputType.TYPE_CLASS_TEXT | (checked
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        activity.etPassword.setSelection(activity.etPassword.getText().length());
    }

    static boolean handleAccountEditorAction(LoginActivity activity, TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            activity.etPassword.requestFocus();
            return true;
        }
        return false;
    }

    static boolean handlePasswordEditorAction(LoginActivity activity, TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.login();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            login();
        } else if (v == tvForgetPassword) {
            startActivityForResult(new Intent(this, ForgetPasswordActivity.class), REQUEST_FORGET_PASSWORD);
        } else if (v == tvRegister) {
            startActivityForResult(new Intent("com.solmero.android.account.ACTION_REGISTER")
                    .setPackage(getPackageName()), REQUEST_REGISTER);
        } else if (v == tvSmsLogin) {
            try {
                Router.routerUri().fastLogin();
                finish();
            } catch (Exception e) {
                ToastUtil.show(this, e.getMessage());
            }
        } else if (v == btnQQ) {
            qqLoginHelper = new QQLoginHelper(this, createThirdPartyLogin());
            qqLoginHelper.login();
        } else if (v == btnWeixin) {
            if (weixinLoginHelper == null) {
                weixinLoginHelper = new WeixinLoginHelper(this, createThirdPartyLogin());
            }
            weixinLoginHelper.login();
        } else if (v == btnWeibo) {
            weiboLoginHelper = new WeiboLoginHelper(this, createThirdPartyLogin());
            weiboLoginHelper.login();
        }
    }

    private ThirdPartyLogin createThirdPartyLogin() {
        return new ThirdPartyLogin() {
            @Override
            public void onThirdPartyInfo(ThirdPartyInfo info) {
                thirdLogin(info);
            }
        };
    }

    /**
     * An empty account or password is refused here, before anything is sent.
     */
    final void login() {
        account = etAccount.getText().toString().trim();
        password = etPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(this, R.string.drlogin_toast_empty_account);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, R.string.drlogin_toast_empty_password);
            return;
        }
        showLoading(false);
        if (bindMode) {
            addDisposable(Account.Login.getLoginService().thirdBind(this, account, password, thirdPartyInfo)
                    .subscribe(ThirdPartyLoginSuccessConsumer.create(this), ThirdPartyLoginErrorConsumer.create(this)));
        } else {
            addDisposable(Account.Login.getLoginService()
                    .login(this, account, password, verifyId, verifyCode, Security.getSecurityToken())
                    .subscribe(LoginSuccessConsumer.create(this), LoginErrorConsumer.create(this)));
        }
    }

    final void thirdLogin(ThirdPartyInfo info) {
        thirdPartyInfo = info;
        showLoading(false);
        addDisposable(Account.Login.getLoginService().thirdLogin(this, info)
                .subscribe(ThirdPartyLoginSuccessConsumer.create(this), ThirdPartyLoginErrorConsumer.create(this)));
    }

    void onLoginSuccess(EmptyEntity entity) {
        addDisposable(Account.Login.getLoginService().fetchAccessToken(this)
                .subscribe(AccessTokenConsumer.create(this), AccessTokenErrorConsumer.create(this)));
    }

    void onLoginError(Throwable throwable) {
        hideLoading(true);
        if (handleLoginError(throwable)) {
            return;
        }
        // A third-party identity that no account has yet: sign up with it, or link an account.
        if (!bindMode && thirdPartyInfo != null && throwable instanceof ApiError
                && ThirdPartyLoginContent.ERROR_RESULT.equals(((ApiError) throwable).getErrorCode())) {
            startActivity(new Intent(this, ThirdPartyBindActivity.class)
                    .putExtra("idThirdpartyLogin", true)
                    .putExtra("thirdpartyInfo", thirdPartyInfo));
            finish();
            return;
        }
        ToastUtil.show(this, throwable.getMessage());
    }

    void onAccessTokenFetched(String token) throws Exception {
        hideLoading(true);
        UserStatus.setToken(token);
        UserStatus.setReady(true);
        SyncTokenHelper.saveToken(token);
        OttoBus.post(RouterResponseHelper.createLoginIntent()
                .putExtra("extra_send_from", "login")
                .putExtra("extra_login_id", account));
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onLoginVerified(String token) {
        try {
            onAccessTokenFetched(token);
        } catch (Exception e) {
            onLoginError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (qqLoginHelper != null) {
            qqLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (weiboLoginHelper != null) {
            weiboLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
        // Sign-up and password reset log in and post the event themselves.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == REQUEST_REGISTER || requestCode == REQUEST_FORGET_PASSWORD)) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static final class EyeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
      private final LoginActivity activity;

      private EyeCheckedChangeListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
      }

      /**
       * Instances are made only through this factory, which binds the listener to one activity.
       */
      public static CompoundButton.OnCheckedChangeListener create(LoginActivity loginActivity) {
        return new EyeCheckedChangeListener(loginActivity);
      }

      @Override
      @Instrumented
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // VdsAgent is told first, so it records the change even if the activity's handler throws.
        VdsAgent.onCheckedChanged(this, compoundButton, isChecked);
        LoginActivity.handleCheckedChanged(this.activity, compoundButton, isChecked);
      }
    }

    private static final class AccountEditorActionListener implements TextView.OnEditorActionListener {
      private final LoginActivity activity;

      private AccountEditorActionListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
      }

      public static TextView.OnEditorActionListener create(LoginActivity loginActivity) {
        return new AccountEditorActionListener(loginActivity);
      }

      /**
       * The return value tells the TextView whether the account field's editor action was consumed, as
       * decided by handleAccountEditorAction.
       */
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return LoginActivity.handleAccountEditorAction(this.activity, textView, actionId, keyEvent);
      }
    }

    private static final class PasswordEditorActionListener implements TextView.OnEditorActionListener {
      private final LoginActivity activity;

      private PasswordEditorActionListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
      }

      public static TextView.OnEditorActionListener create(LoginActivity loginActivity) {
        return new PasswordEditorActionListener(loginActivity);
      }

      /**
       * The return value tells the TextView whether the password field's editor action was consumed,
       * as decided by handlePasswordEditorAction.
       */
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return LoginActivity.handlePasswordEditorAction(this.activity, textView, actionId, keyEvent);
      }
    }

    private static final class LoginSuccessConsumer implements Consumer {
      private final LoginActivity activity;

      private LoginSuccessConsumer(LoginActivity loginActivity) {
        this.activity = loginActivity;
      }

      public static Consumer create(LoginActivity loginActivity) {
        return new LoginSuccessConsumer(loginActivity);
      }

      /**
       * Casts to EmptyEntity, so this must only receive EmptyEntity values. Anything else raises
       * ClassCastException.
       */
      public void accept(Object obj) {
        this.activity.onLoginSuccess((EmptyEntity) obj);
      }
    }

    private static final class LoginErrorConsumer implements Consumer {
      private final LoginActivity activity;

      private LoginErrorConsumer(LoginActivity loginActivity) {
        this.activity = loginActivity;
      }

      public static Consumer create(LoginActivity loginActivity) {
        return new LoginErrorConsumer(loginActivity);
      }

      /**
       * Error consumer. The cast holds because only Throwables reach an error callback.
       */
      public void accept(Object obj) {
        this.activity.onLoginError((Throwable) obj);
      }
    }

    private static final class ThirdPartyLoginSuccessConsumer implements Consumer {
      private final LoginActivity activity;

      private ThirdPartyLoginSuccessConsumer(LoginActivity loginActivity) {
        this.activity = loginActivity;
      }

      public static Consumer create(LoginActivity loginActivity) {
        return new ThirdPartyLoginSuccessConsumer(loginActivity);
      }

      /**
       * Casts to EmptyEntity, so this must only receive EmptyEntity values. Anything else raises
       * ClassCastException.
       */
      public void accept(Object obj) {
        this.activity.onLoginSuccess((EmptyEntity) obj);
      }
    }

    private static final class ThirdPartyLoginErrorConsumer implements Consumer {
      private final LoginActivity activity;

      private ThirdPartyLoginErrorConsumer(LoginActivity loginActivity) {
        this.activity = loginActivity;
      }

      public static Consumer create(LoginActivity loginActivity) {
        return new ThirdPartyLoginErrorConsumer(loginActivity);
      }

      /**
       * Error consumer. The cast holds because only Throwables reach an error callback.
       */
      public void accept(Object obj) {
        this.activity.onLoginError((Throwable) obj);
      }
    }

    private static final class AccessTokenConsumer implements Consumer {
      private final LoginActivity activity;

      private AccessTokenConsumer(LoginActivity loginActivity) {
        this.activity = loginActivity;
      }

      public static Consumer create(LoginActivity loginActivity) {
        return new AccessTokenConsumer(loginActivity);
      }

      /**
       * Hands the token string to the activity. It is declared to throw, so a failure inside
       * onAccessTokenFetched reaches RxJava's error handling.
       */
      public void accept(Object obj) throws Exception {
        this.activity.onAccessTokenFetched((String) obj);
      }
    }

    private static final class AccessTokenErrorConsumer implements Consumer {
      private final LoginActivity activity;

      private AccessTokenErrorConsumer(LoginActivity loginActivity) {
        this.activity = loginActivity;
      }

      public static Consumer create(LoginActivity loginActivity) {
        return new AccessTokenErrorConsumer(loginActivity);
      }

      /**
       * Error consumer. The cast holds because only Throwables reach an error callback.
       */
      public void accept(Object obj) {
        this.activity.onLoginError((Throwable) obj);
      }
    }
}
