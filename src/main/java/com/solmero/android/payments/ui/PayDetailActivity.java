/*
 * Shows a payment breakdown for one loan and starts payment. The loan id, total, cash bonus,
 * interest deduction and fund purpose come from the launching intent. The coupon list and linked
 * bank accounts are then loaded over the network. Each time the coupon changes, updateRealAmount
 * recomputes the amount still owed from the shared BigDecimal fields. Paying either posts a done
 * intent straight away when nothing is owed, or requests a prepay and forwards to SMS
 * confirmation. Bank-binding and pay-done events arrive on the Otto bus, which registers in
 * onCreate and unregisters in onDestroy.
 */
package com.solmero.android.payments.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.common.utils.StringUtils;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.payments.PayService;
import com.solmero.android.payments.R;
import com.solmero.android.payments.net.PaymentsRequest;
import com.solmero.android.payments.net.content.Accounts;
import com.solmero.android.payments.net.content.BankBindEvent;
import com.solmero.android.payments.net.content.Coupons;
import com.solmero.android.payments.net.content.PayResult;
import com.solmero.android.payments.net.content.PayStatus;
import com.solmero.android.payments.utils.BankIconUtils;
import com.solmero.android.widgets.ToastUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayDetailActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Retrofit service created in onCreate before either loader runs, since both loaders call it.
   */
  public PaymentsRequest paymentsRequest;
  String loanId;
  String fundPurpose;
  List<Coupons.Coupon> coupons;
  /**
   * First linked account, or null when none is bound; while null, both the pay button and the bank
   * row open BindBankActivity instead.
   */
  Accounts.Account account;
  /**
   * Zero means no coupon is applied; the value is sent to the server only when positive.
   */
  long couponId;
  /**
   * All amounts start at zero, so missing or empty extras subtract nothing in updateRealAmount.
   */
  private BigDecimal totalAmount = BigDecimal.ZERO;
  BigDecimal couponDeductAmount = BigDecimal.ZERO;
  private BigDecimal interestAmount = BigDecimal.ZERO;
  private BigDecimal cashBonusAmount = BigDecimal.ZERO;
  /**
   * Amount still to pay, written only by updateRealAmount and read by submitPrepay.
   */
  private BigDecimal realAmount = BigDecimal.ZERO;

  private View closeButton;
  TextView useCouponText;
  TextView couponsText;
  ImageView bankIcon;
  TextView bankInfoText;
  TextView couponAmountText;
  private TextView interestAmountText;
  private TextView cashAmountText;
  private TextView realAmountText;
  private TextView payAmountText;
  private Button payButton;
  View couponsContainer;
  private View payAmountRow;
  private View cashAmountRow;
  private View interestRow;
  private View bankInfoRow;
  View couponsRow;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.drpay_activity_detail);

    closeButton = findView(R.id.lyCloseButton);
    bankIcon = (ImageView) findView(R.id.ivBankIcon);
    bankInfoText = (TextView) findView(R.id.tvBankInfo);
    bankInfoRow = findView(R.id.lyBankInfo);
    couponsContainer = findView(R.id.lyCoupons);
    couponsText = (TextView) findView(R.id.tvCoupons);
    useCouponText = (TextView) findView(R.id.tvUseCoupon);
    payAmountText = (TextView) findView(R.id.tvPayAmount);
    couponAmountText = (TextView) findView(R.id.tvCouponAmount);
    cashAmountText = (TextView) findView(R.id.tvCashAmount);
    realAmountText = (TextView) findView(R.id.tvRealAmount);
    interestAmountText = (TextView) findView(R.id.tvInterestAmount);
    couponsRow = findView(R.id.rlCoupons);
    cashAmountRow = findView(R.id.rlCashAmount);
    interestRow = findView(R.id.rlInterestAmount);
    payAmountRow = findView(R.id.rlPayAmount);

    closeButton.setOnClickListener(this);
    payButton = (Button) findView(R.id.btnPay);
    payButton.setOnClickListener(this);
    bankInfoRow.setOnClickListener(this);
    couponsContainer.setOnClickListener(this);
    // Must be created before loadCoupons and loadAccounts, which call it.
    paymentsRequest = NetworkFactory.getRetrofit().create(PaymentsRequest.class);

    Intent intent = getIntent();
    if (intent != null) {
      String payAmount = intent.getStringExtra("amount");
      loanId = intent.getStringExtra("loanId");
      // Both extras are required; returning here skips loading and bus registration entirely.
      if (TextUtils.isEmpty(loanId) || TextUtils.isEmpty(payAmount)) {
        finish();
        return;
      }

      if (!TextUtils.isEmpty(payAmount)) {
        // new BigDecimal throws NumberFormatException if the extra is not a plain decimal string.
        totalAmount = new BigDecimal(payAmount);
      }
      String cashBonuses = intent.getStringExtra("cashBonuses");
      if (!TextUtils.isEmpty(cashBonuses)) {
        cashBonusAmount = new BigDecimal(cashBonuses);
        // The row appears only for a strictly positive bonus; "0" or a negative value leaves it as
        // the layout set it.
        if (BigDecimal.ZERO.compareTo(cashBonusAmount) < 0) {
          cashAmountRow.setVisibility(View.VISIBLE);
          cashAmountText.setText(
            "-" + StringFormatter.formatMoney(cashBonusAmount.doubleValue()));
        }
      }
      String deductInterests = intent.getStringExtra("deductInterests");
      if (!TextUtils.isEmpty(deductInterests)) {
        interestAmount = new BigDecimal(deductInterests);
        if (BigDecimal.ZERO.compareTo(interestAmount) < 0) {
          interestRow.setVisibility(View.VISIBLE);
          interestAmountText.setText(
            "-" + StringFormatter.formatMoney(interestAmount.doubleValue()));
        }
      }
      payAmountText.setText(StringFormatter.formatMoney(totalAmount.doubleValue()));
      payAmountRow.setVisibility(View.VISIBLE);
      fundPurpose = intent.getStringExtra("fundPurpose");
    }
    // Runs even when there is no intent, in which case every amount is zero and "0" is shown.
    updateRealAmount();

    loadCoupons();
    loadAccounts();
    OttoBus.register(this);
  }

  private void loadAccounts() {
    // The indicator is hidden in the success handler or, on failure, in onApiFailed.
    showLoading(false);
    // The activity itself is passed as the error consumer of the subscription.
    addDisposable(ServiceCreator.createWithDefaultLogin("accounts",
      paymentsRequest.accounts(getString(R.string.drpay_account_url)))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(accountsWrapper -> {
        hideLoading(true);
        Accounts accounts = accountsWrapper.getContent();
        // A null body, a null list and an empty list all show the bind-card prompt and hide the
        // icon.
        if (accounts == null || accounts.getAccountList() == null || accounts.getAccountList()
          .isEmpty()) {
          bankInfoText.setText(R.string.drpay_xmlDetail_bindBankCard);
          bankIcon.setVisibility(View.GONE);
        } else {
          List<Accounts.Account> accountList = accounts.getAccountList();
          if (accountList.isEmpty()) {
            bankInfoText.setText(R.string.drpay_xmlDetail_bindBankCard);
          } else {
            // Only the first account is used for payment.
            account = accountList.get(0);
            int bankIconRes = BankIconUtils.getBankIcon(account.getBankName());
            // A zero resource id from BankIconUtils means there is no icon for this bank name.
            if (bankIconRes != 0) {
              bankIcon.setVisibility(View.VISIBLE);
              bankIcon.setImageResource(bankIconRes);
            } else {
              bankIcon.setVisibility(View.GONE);
            }
            // Shows only the last four digits of the account number, or nothing when it is shorter
            // than four.
            bankInfoText.setText(getString(R.string.drpay_xmlDetail_endNumber,
              lastFourDigits(account.getBankAccountNumber())));
          }
        }
      }, this));
  }

  private void loadCoupons() {
    // Kept disabled until coupons arrive, so the chooser cannot open with no list behind it.
    couponsContainer.setEnabled(false);
    addDisposable(ServiceCreator.createWithDefaultLogin("coupons",
      paymentsRequest.coupons(getString(R.string.drpay_coupons_url)))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(wrapper -> {
        Coupons coupons = wrapper.getContent();
        if (coupons.getCouponList() == null || coupons.getCouponList().isEmpty()) {
          couponsText.setText(R.string.drpay_xmlDetail_nullCoupon);
          couponsContainer.setClickable(false);
        } else {
          List<Coupons.Coupon> couponList = coupons.getCouponList();
          this.coupons = couponList;
          // The first coupon is preselected, and its amount is deducted at once.
          Coupons.Coupon topCoupon = couponList.get(0);
          couponId = topCoupon.getCouponId();
          couponDeductAmount = BigDecimal.valueOf(topCoupon.getAmount());
          useCouponText.setVisibility(View.VISIBLE);
          couponsRow.setVisibility(View.VISIBLE);
          couponsText.setText(topCoupon.getCouponDisplayName());
          couponAmountText.setText(
            "-" + StringFormatter.formatMoney(couponDeductAmount.doubleValue()));
          couponsContainer.setEnabled(true);
          updateRealAmount();
        }
      }, this));
  }

  /**
   * For "6222021234" this returns "1234"; an empty string, null or fewer than four characters
   * gives "".
   */
  private String lastFourDigits(String s) {
    if (StringUtils.isEmpty(s) || s.length() < 4) {
      return "";
    } else {
      return s.substring(s.length() - 4, s.length());
    }
  }

  /**
   * Example: total 100, bonus 5, interest 2.5 and coupon 10 give 82.50. ROUND_UP rounds away from
   * zero, so 82.501 becomes 82.51. A zero or negative result shows "0" but keeps the negative
   * value in realAmount.
   */
  final void updateRealAmount() {
    realAmount = totalAmount.subtract(cashBonusAmount)
      .subtract(interestAmount)
      .subtract(couponDeductAmount)
      .setScale(2, BigDecimal.ROUND_UP);
    if (realAmount.compareTo(BigDecimal.ZERO) > 0) {
      realAmountText.setText(formatAmount(realAmount));
    } else {
      realAmountText.setText("0");
    }
  }

  @Override public void onApiFailed(Object requestTag, String url,
    ContentWrapper<?> contentWrapper) {
    // Clears any loading indicator left by loadAccounts or submitPrepay before the default failure
    // handling.
    hideLoading(true);
    super.onApiFailed(requestTag, url, contentWrapper);
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    // Analytics hook called before the click is handled.
    VdsAgent.onClick(this, v);
    // Dispatches on view identity, against the fields captured in onCreate.
    if (v == closeButton) {
      finish();
    } else if (v == payButton) {
      if (account == null) {
        startActivity(new Intent(this, BindBankActivity.class));
      } else {
        submitPrepay();
      }
    } else if (v == bankInfoRow) {
      if (account == null) {
        startActivity(new Intent(this, BindBankActivity.class));
      } else {
        Intent intent = new Intent(this, BankInfoActivity.class);
        intent.putExtra("account", account);
        startActivity(intent);
      }
    } else if (v == couponsContainer) {
      Intent intent = new Intent(this, CouponsActivity.class);
      intent.putExtra("couponId", couponId);
      // Request code 10000 is matched in onActivityResult.
      startActivityForResult(intent, 10000);
      overridePendingTransition(R.anim.drpay_entry_in, 0);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 10000 && resultCode == RESULT_OK) {
      // A missing extra defaults to 0, which is treated the same as choosing no coupon.
      couponId = data.getLongExtra("couponId", 0L);
      // The deduction arrives as a double; BigDecimal.valueOf uses its shortest decimal string
      // form, so 10.0 becomes 10.0 and not a long binary expansion.
      couponDeductAmount = BigDecimal.valueOf(data.getDoubleExtra("deductAmount", 0.0));
      String deductInfo = data.getStringExtra("deductInfo");
      if (couponId == 0L) {
        useCouponText.setVisibility(View.GONE);
        couponsText.setText(R.string.drpay_xmlDetail_unuseCoupon);
        couponsRow.setVisibility(View.GONE);
      } else {
        useCouponText.setVisibility(View.VISIBLE);
        couponsRow.setVisibility(View.VISIBLE);
        couponsText.setText(deductInfo);
        couponAmountText.setText(
          "-" + StringFormatter.formatMoney(couponDeductAmount.doubleValue()));
      }
      // Recomputes the owed amount after either branch so the total matches the new coupon.
      updateRealAmount();
    }
  }

  private void submitPrepay() {
    // When the deductions cover the whole amount, no prepay request is made; the done intent is
    // posted and the screen closes.
    if (realAmount.compareTo(BigDecimal.ZERO) <= 0) {
      OttoBus.post(createPayDoneIntent());
      finish();
    } else {
      showLoading(true);
      // realAmount already has scale 2, so this yields a string such as "82.50".
      String requestAmount = realAmount.toString();
      Map<String, String> params = new HashMap<>();
      params.put("requestAmount", requestAmount);
      params.put("loanId", loanId);
      // account is non-null here because onClick only calls submitPrepay after checking it.
      params.put("accountId", "" + account.getId());
      // The coupon and fund purpose are included only when set.
      if (couponId > 0L) params.put("couponId", "" + couponId);
      if (!StringUtils.isEmpty(fundPurpose)) params.put("fundPurpose", fundPurpose);
      addDisposable(PayService.getInstance(this)
        .requestPrepay("prepay",
          getString(R.string.drpay_prepay_url), params).subscribe(contentPrepay -> {
          hideLoading(true);
          // A missing response or missing pay params shows the generic prepay error.
          if (contentPrepay == null || contentPrepay.getPayParams() == null) {
            ToastUtil.showFormatted(PayDetailActivity.this, R.string.drpay_xmlDetail_prepayError);
            return;
          }
          // Only the PREPARED status moves on to SMS confirmation, carrying the same amount string
          // and the server transaction id.
          if ("PREPARED".equals(contentPrepay.getPayParams().getOrderStatus())) {
            Intent intent = new Intent(PayDetailActivity.this, PaySmsActivity.class);
            intent.putExtra("account", account);
            intent.putExtra("amount", requestAmount);
            intent.putExtra("loanId", loanId);
            intent.putExtra("couponId", couponId);
            intent.putExtra("transId", contentPrepay.getTransactionId());
            intent.putExtra("fundPurpose", fundPurpose);
            startActivity(intent);
            overridePendingTransition(R.anim.drpay_entry_in, 0);
          } else if (TextUtils.isEmpty(contentPrepay.getPayParams().getMessage())) {
            ToastUtil.showFormatted(PayDetailActivity.this, R.string.drpay_xmlDetail_prepayError);
          } else {
            ToastUtil.showText(PayDetailActivity.this, contentPrepay.getPayParams().getMessage());
          }
        }, PayDetailActivity.this));
    }
  }

  /**
   * Rounds up to two places, then formats through a double.
   */
  private String formatAmount(BigDecimal d) {
    return StringFormatter.formatMoney(d.setScale(2, BigDecimal.ROUND_UP).doubleValue());
  }

  @Subscribe
  public void bindBank(BankBindEvent bankBindEvent) {
    // A bound card triggers a reload of the accounts; an unbound event clears the account so the
    // next pay tap redirects to binding.
    if (bankBindEvent.isBound()){
      loadAccounts();
    }else{
      account = null;
      bankInfoText.setText(R.string.drpay_xmlDetail_bindBankCard);
      bankIcon.setVisibility(View.GONE);
    }
  }

  @Subscribe
  public void payDone(Intent i) {
    // Only intents with the pay-done action close this screen; other intents posted on the bus are
    // ignored.
    if ("LBPAY_ACTION".equals(i.getAction())) {
      finish();
    }
  }

  @Override protected void onDestroy() {
    OttoBus.unregister(this);
    super.onDestroy();
  }

  /**
   * Builds a SUCCEED result holding the coupon id, or an empty string when none is applied, and
   * serializes it to JSON in the RESPONSE extra. If serialization fails, the extra is null.
   */
  public Intent createPayDoneIntent() {
    PayStatus payStatus = new PayStatus();
    if (couponId > 0L) payStatus.setCouponId("" + couponId);
    else payStatus.setCouponId("");
    payStatus.setStatus("SUCCEED");
    PayResult payResult = new PayResult();
    payResult.setAction("LBPAY_ACTION");
    payResult.setContent(payStatus);
    payResult.setStatus("SUCCEED");
    ObjectMapper mapper = new ObjectMapper();
    String res = null;
    try {
      res = mapper.writeValueAsString(payResult);
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    // The action string matches the one payDone checks for.
    Intent intent = new Intent("LBPAY_ACTION");
    intent.putExtra("RESPONSE", res);

    return intent ;
  }
}
