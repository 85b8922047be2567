package com.solmero.android.account.login;

import android.widget.CompoundButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class LoginActivity$$Lambda$1 implements CompoundButton.OnCheckedChangeListener {
  private final LoginActivity activity;

  private LoginActivity$$Lambda$1(LoginActivity loginActivity) {
    this.activity = loginActivity;
  }

  /**
   * Instances are made only through this factory, which binds the listener to one activity.
   */
  public static CompoundButton.OnCheckedChangeListener create(LoginActivity loginActivity) {
    return new LoginActivity$$Lambda$1(loginActivity);
  }

  @Override
  @Instrumented
  public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
    // VdsAgent is told first, so it records the change even if the activity's handler throws.
    VdsAgent.onCheckedChanged(this, compoundButton, z);
    LoginActivity.handleCheckedChanged(this.activity, compoundButton, z);
  }
}
