/*
 * Finishes a password reset: the user types a new password, and a submit press sends it together
 * with the account and SMS captcha code taken from the launching Intent. onClick validates the
 * password, then resetPassword chains three network calls into one subscription: reset, login and
 * access-token fetch. Success ends in onResetSuccess, which stores the token, announces the login
 * and finishes with RESULT_OK. Failure ends in onResetError, which hides the loading state and may
 * show a toast.
 */
package com.solmero.android.account.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.solmero.android.account.Account;
import com.solmero.android.account.R;
import com.solmero.android.account.login.LoginSecurityActivity;
import com.solmero.android.account.utils.RouterResponseHelper;
import com.solmero.android.account.utils.SyncTokenHelper;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.EmptyEntity;
import com.solmero.android.security.Security;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

public class ResetPasswordActivity extends LoginSecurityActivity implements View.OnClickListener {

  @Res
  MyEditText etPassword;
  @Res
  private Button btnSummit;
  @Res
  private CheckBox cbEye;
  private Activity activity;
  private String smsCaptcha;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.drregister_activity_reset_password);
    // Fills the @Res fields from the root layout, so it has to run before etPassword, btnSummit or
    // cbEye is touched below.
    AutomaticViewHolderUtil.inject(this, findViewById(R.id.linearLayoutRoot));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setElevation(0);
    }
    // Kept so onResetError can use this activity as the Context for its toast.
    activity = this;
    etPassword.getEditText().addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        // Enables submit once the field holds any character; the full password rules are checked
        // only in onClick.
        btnSummit.setEnabled(!TextUtils.isEmpty(s.toString()));
      }
    });
    Utils.showSoftInput(etPassword);

    btnSummit.setOnClickListener(this);
    // Starts disabled because the field is empty and the watcher fires only after the text
    // changes.
    btnSummit.setEnabled(false);
    cbEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        etPassword.setInputType(
            isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Puts the cursor back at the end of the text after the input type is switched.
        etPassword.setSelection(etPassword.getText().length());
      }
    });

    // Both extras are sent unchanged with the reset request, and account is also used for the
    // login and the success event.
    account = getIntent().getStringExtra("extra_account");
    smsCaptcha = getIntent().getStringExtra("extra_sms_captcha");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
    if (v == btnSummit) {
      password = etPassword.getText().toString();
      if (TextUtils.isEmpty(password)) {
        ToastUtil
            .showResource(this, R.string.drregister_password_error, new Object[]{Toast.LENGTH_LONG});
      }
      // Only a password that passes isValidPassword reaches resetPassword; for example "abcdefg1"
      // has no upper case letter, so it only gets the tips toast.
      if (!Utils.isValidPassword(password)) {
        ToastUtil
            .showResource(this, R.string.drregister_password_tips, new Object[]{Toast.LENGTH_LONG});
      } else {
        resetPassword();
      }
    }
  }

  // Resets the password, then logs in with the new one and fetches the token.
  private void resetPassword() {
    Utils.hideSoftInput(etPassword);
    showLoading(false);
    // Each flatMap starts its call only after the previous one emits, so a failure at reset or
    // login skips the later steps and goes straight to the error consumer.
    addDisposable(Account.Register.getRequestHelper()
        .resetPassword(this, account, password, smsCaptcha)
        .flatMap(new Function<EmptyEntity, Publisher<EmptyEntity>>() {
          @Override
          public Publisher<EmptyEntity> apply(EmptyEntity entity)
              throws Exception {
            // Logs in with the same account and the password just set, plus the inherited
            // verifyId, verifyCode and the token from Security.
            return Account.Login.getLoginService().login(ResetPasswordActivity.this, account,
                password, verifyId, verifyCode, Security.getSecurityToken());
          }
        })
        .flatMap(new Function<EmptyEntity, Publisher<String>>() {
          @Override
          public Publisher<String> apply(EmptyEntity entity)
              throws Exception {
            return Account.Login.getLoginService().fetchAccessToken(ResetPasswordActivity.this);
          }
        }).subscribe(new Consumer<String>() {
          @Override
          public void accept(String token) throws Exception {
            onResetSuccess(token);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(final Throwable throwable) throws Exception {
            // Posted to the UI thread because onResetError changes the loading view and shows a
            // toast.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                onResetError(throwable);
              }
            });
          }
        }));
  }

  @Override
  public void onResetSuccess(String token) {
    hideLoading(true);
    // The token goes both to UserStatus, which is then marked ready, and to SyncTokenHelper.
    UserStatus.setToken(token);
    UserStatus.setReady(true);
    SyncTokenHelper.saveToken(token);
    // Announces the login on OttoBus, tagged as coming from "forgetPassword" and carrying the
    // account as the login id.
    OttoBus.post(RouterResponseHelper.createLoginIntent()
        .putExtra("extra_send_from", "forgetPassword")
        .putExtra("extra_login_id", account));
    setResult(Activity.RESULT_OK);
    finish();
  }

  @Override
  public void onResetError(Throwable throwable) {
    hideLoading(true);
    // Errors that isHandledError accepts get no toast here; any other error shows its message.
    if (!isHandledError(throwable)) {
      ToastUtil.show(activity, throwable.getMessage(), Toast.LENGTH_LONG);
    }
  }
}
