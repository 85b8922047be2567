/*
 * Shows the user's bound bank card and lets them replace it. onCreate reads the Account from the
 * "account" Intent extra, shows the bank icon and name with the card's last four digits, and wires
 * the change button. Confirming the change dialog calls removeAccount, which deletes the account
 * over the network, then opens BindBankActivity, posts an unbind BankBindEvent on OttoBus and
 * closes this screen. Loading is shown before the request and hidden on success or in onApiFailed.
 */
package com.solmero.android.payments.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.StringUtils;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.payments.R;
import com.solmero.android.payments.net.PaymentsRequest;
import com.solmero.android.payments.net.content.Accounts;
import com.solmero.android.payments.net.content.BankBindEvent;
import com.solmero.android.payments.ui.widget.ColorFilterDrawable;
import com.solmero.android.payments.utils.BankIconUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Produce;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BankInfoActivity extends BaseActivity implements View.OnClickListener {

  private Accounts.Account account;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.drpay_activity_bankinfo);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    // Without an account nothing can be shown, so the screen closes; finish does not return early,
    // hence all view setup sits in the else branch.
    account = (Accounts.Account) getIntent().getSerializableExtra("account");
    if (account == null) {
      finish();
    } else {

      ImageView bankIcon = (ImageView) findView(R.id.ivBankIcon);
      int iconId = BankIconUtils.getBankIcon(account.getBankName());
      // A non-positive id means no icon is known for that bank name, so the layout's default image
      // stays.
      if (iconId > 0) {
        bankIcon.setImageResource(iconId);
      }

      TextView tvBankInfo = (TextView) findView(R.id.tvBankInfo);
      tvBankInfo.setText(getString(R.string.drpay_xmlBankInfo_bankCardTailNumber, account.getBankName(), lastFourDigits(account.getBankAccountNumber())));
      findView(R.id.tvChangeBank).setOnClickListener(this);

      ((ImageView) findView(R.id.ivBankChecked)).setImageDrawable(new ColorFilterDrawable(this, R.drawable.drpay_choose, R.color.drBg));
    }
  }

  /**
   * Returns the last four characters, e.g. "123456789012" (length 12) gives substring(8, 12) =
   * "9012"; an empty value or one shorter than four gives "" so the label shows no tail.
   */
  private String lastFourDigits(String tailNumber) {
    if (StringUtils.isEmpty(tailNumber) || tailNumber.length() < 4) {
      return "";
    }
    return tailNumber.substring(tailNumber.length() - 4, tailNumber.length());
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    if (v.getId() == R.id.tvChangeBank) {
      showChangeBankDialog();
    }
  }

  @Override
  public void onApiFailed(Object tag, String api, ContentWrapper<?> res) {
    hideLoading(true);
    super.onApiFailed(tag, api, res);
  }

  final void removeAccount() {
    showLoading(true);
    // The delete runs on the io scheduler and its result is handled on the main thread, because
    // the success path touches views and starts an activity.
    addDisposable(ServiceCreator.createWithDefaultLogin("deleteAccount", NetworkFactory.getRetrofit().create(PaymentsRequest.class).deleteAccount(getString(R.string.drpay_fastpay_account_url)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer() {
              @Override
              public void accept(Object o) throws Exception {
                hideLoading(true);
                startActivity(new Intent(BankInfoActivity.this, BindBankActivity.class));
                // Posted after BindBankActivity is started and before this screen finishes; the
                // event always reports bound as false.
                OttoBus.post(unbindEvent());
                BankInfoActivity.this.finish();
              }
            }, this));
  }

  private void showChangeBankDialog() {
    CommonDialog.showDialog(this, null, getString(R.string.drpay_xmlBindInfo_changeBankAlert), getString(R.string.drpay_xmlBindBank_changeOk), getString(R.string.drpay_cancel), new DialogInterface.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        dialog.dismiss();
        // Only the positive button deletes the account; any other choice just closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
          removeAccount();
        }
      }
    });
  }

  /**
   * Otto producer: while this activity is registered on the bus, each new BankBindEvent subscriber
   * immediately receives a fresh unbound event from it.
   */
  @Produce
  public BankBindEvent unbindEvent() {
    return new BankBindEvent(false);
  }
}
