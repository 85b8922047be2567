package com.solmero.android.payments.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.solmero.android.component.BaseActivity;

/**
 * Shows the layout given by the int extra "layoutId"; the screens it hosts are fragments named in
 * that layout. The action bar's home button goes back.
 */
public class DPayBlankActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }
    setContentView(getIntent().getIntExtra("layoutId", 0));
  }
}
