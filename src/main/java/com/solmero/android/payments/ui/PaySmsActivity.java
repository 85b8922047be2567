/*
 * Collects an SMS verification code for a payment and drives the prepay, confirm and status-check
 * calls that follow it. onCreate reads the account, loan, amount, transaction and coupon data from
 * the launching Intent, masks the reserved phone and starts the resend countdown. The countdown
 * button asks for a new code through requestPrepay, and the pay button sends the typed code
 * through confirmPayment. An EXECUTED confirmation leads to checkTransStatus, which re-polls
 * through QueryRunnable on the shared Handler and then posts the Intent built by statusEvent on
 * OttoBus and finishes. Failures tagged "prepay" or "payConfirm" return through onApiFailed and
 * are shown in errorTip.
 */
package com.solmero.android.payments.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.StringUtils;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.payments.PayService;
import com.solmero.android.payments.R;
import com.solmero.android.payments.net.PaymentsRequest;
import com.solmero.android.payments.net.content.Accounts;
import com.solmero.android.payments.net.content.PayConfirm;
import com.solmero.android.payments.net.content.PayResult;
import com.solmero.android.payments.net.content.PayStatus;
import com.solmero.android.payments.net.content.Prepay;
import com.solmero.android.widgets.CountDownButton;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Produce;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class PaySmsActivity extends BaseActivity implements View.OnClickListener {

    CountDownButton captchaButton;
    Button goPayButton;
    TextView errorTip;

    private MyEditText captchaInput;
    private View backButton;

    /**
     * Launch data from the Intent extras; it is read once in onCreate and reused by every request
     * the screen sends.
     */
    private Accounts.Account account;
    private String loanId;
    private String amount;
    private String transId;
    private long couponId;
    private String fundPurpose;

    /**
     * Created in onCreate and used only by checkTransStatus; the prepay and confirm calls go
     * through PayService instead.
     */
    public PaymentsRequest paymentsRequest;

    /**
     * The Handler and the single QueryRunnable are shared by every poll, so the runnable's run
     * count is kept across all status retries.
     */
    Handler handler = new Handler();
    QueryRunnable queryRunnable = new QueryRunnable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drpay_activity_sms);
        goPayButton = (Button) findView(R.id.btnGoPay);
        backButton = findView(R.id.ivBackButton);
        captchaInput = (MyEditText) findView(R.id.etCaptcha);
        errorTip = (TextView) findView(R.id.tvTipError);
        backButton.setOnClickListener(this);
        goPayButton.setOnClickListener(this);
        captchaInput.addTextWatcher(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = captchaInput.getText().toString();
                // The pay button is enabled only for more than three characters: "123" disables it
                // and "1234" enables it. Any edit also clears the last error message.
                if(StringUtils.isEmpty(text) || text.length() <= 3) {
                    goPayButton.setEnabled(false);
                }
                else {
                    goPayButton.setEnabled(true);
                }
                errorTip.setText("");
            }
        });
        captchaButton = (CountDownButton) findView(R.id.btnCaptcha);
        captchaButton.setOnClickListener(this);
        captchaButton.setDuration(60 * 1000L);
        captchaButton.start();
        Intent intent = getIntent();
        if(intent != null) {
            account = (Accounts.Account) intent.getSerializableExtra("account");
            loanId = intent.getStringExtra("loanId");
            amount = intent.getStringExtra("amount");
            transId = intent.getStringExtra("transId");
            // A missing couponId reads as 0, and the request builders send a coupon only when it
            // is positive.
            couponId = intent.getLongExtra("couponId", 0);
            fundPurpose = intent.getStringExtra("fundPurpose");
        }
        TextView titleTip = (TextView) findView(R.id.tvTitleTip);
        String phone = account.getReservedPhone();
        // Keeps the first three and last four characters and stars the rest, so "12345678901"
        // becomes "123****8901". Numbers of eight characters or fewer leave the title text as it
        // is.
        if(phone.length() > 8) {
            StringBuilder sb = new StringBuilder();
            sb.append(phone.substring(0, 3));
            for(int i = 3; i < phone.length() - 4; i++) {
                sb.append('*');
            }
            sb.append(phone.substring(phone.length() - 4));
            titleTip.setText(getString(R.string.drpay_xmlSms_sendTip, sb.toString()));
        }
        // Must run before any confirmation can reach checkTransStatus, which calls this service.
        paymentsRequest = NetworkFactory.getRetrofit().create(PaymentsRequest.class);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Views are matched by identity, so a click on any other view does nothing.
        if(goPayButton == v) {
            String captcha = captchaInput.getText().toString();
            if(StringUtils.isEmpty(captcha)) {
                ToastUtil.showResource(this, R.string.drpay_xmlSms_verifyCode);
                return;
            }
            confirmPayment(captcha);
        }
        else if(backButton == v) {
            finish();
            // No enter animation is given, only the exit animation for the closing screen.
            overridePendingTransition(0, R.anim.drpay_exit_out);
        }
        else if(captchaButton == v) {
            requestPrepay();
        }
    }

    @Override
    public void onApiFailed(Object tag, String errorMsg, ContentWrapper<?> contentWrapper) {
        // Loading is hidden for every failure, including a null tag, before the tag is examined.
        super.hideLoading(true);
        if(tag == null) {
            return;
        }
        switch (tag.toString()) {
            case "prepay":
                errorTip.setText(errorMsg);
                break;
            case "payConfirm":
                // confirmPayment disables the pay button before sending, so a failed confirmation
                // has to enable it again for a retry.
                goPayButton.setEnabled(true);
                errorTip.setText(errorMsg);
                break;
            default:
                // Any other tag, such as "checkTransStatus", falls back to the base handling.
                super.onApiFailed(tag, errorMsg, contentWrapper);
        }
    }

    private void requestPrepay() {
        // The account id is sent as a string, while the coupon and fund purpose are added only
        // when they are set. No loading indicator is shown for this call.
        Map<String, String> postData = new HashMap<>();
        postData.put("requestAmount", amount);
        postData.put("loanId", loanId);
        postData.put("accountId", account.getId() + "");
        if(couponId > 0) {
            postData.put("couponId", couponId + "");
        }
        if(!StringUtils.isEmpty(fundPurpose)) {
            postData.put("fundPurpose", fundPurpose);
        }
        // The request runs on the IO scheduler and its result is handled on the main thread. The
        // activity itself is passed as the error handler.
        addDisposable(PayService.getInstance(this).
                requestPrepay("prepay", getString(R.string.drpay_prepay_url), postData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Prepay>() {
                    @Override
                    public void accept(Prepay prepay) throws Exception {
                        if(prepay == null || prepay.getPayParams() == null) {
                            errorTip.setText(R.string.drpay_xmlDetail_prepayError);
                            return;
                        }
                        // Only PREPARED restarts the countdown. Any other status shows the server
                        // message, or the generic prepay error when that message is empty.
                        if("PREPARED".equals(prepay.getPayParams().getOrderStatus())) {
                            captchaButton.start();
                        }
                        else {
                            if(TextUtils.isEmpty(prepay.getPayParams().getMessage())) {
                                errorTip.setText(R.string.drpay_xmlDetail_prepayError);
                            }
                            else {
                                errorTip.setText(prepay.getPayParams().getMessage());
                            }
                        }
                    }
                }, this));
    }

    private void confirmPayment(String captcha) {
        // Disabling the button and showing loading before the request keeps a second tap from
        // sending the code twice. Each failing path below undoes both.
        goPayButton.setEnabled(false);
        super.showLoading(true);
        Map<String, String> postData = new HashMap<>();
        postData.put("transId", transId);
        // The typed code is sent under "token", together with the transId taken from the Intent.
        postData.put("token", captcha);
        postData.put("loanId", loanId);
        if(couponId > 0) {
            postData.put("couponId", couponId + "");
        }
        addDisposable(PayService.getInstance(this).
                requestPayConfirm("payConfirm", getString(R.string.drpay_confirm_url), postData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PayConfirm>() {
                    @Override
                    public void accept(PayConfirm payConfirm) throws Exception {
                        if(payConfirm == null || payConfirm.getPayParams() == null) {
                            goPayButton.setEnabled(true);
                            hideLoading(true);
                            errorTip.setText(R.string.drpay_xmlDetail_prepayError);
                            return;
                        }
                        // On EXECUTED the loading indicator stays up and the pay button stays
                        // disabled while checkTransStatus polls.
                        if("EXECUTED".equals(payConfirm.getPayParams().getOrderStatus())) {
                            checkTransStatus();
                        }
                        else {
                            goPayButton.setEnabled(true);
                            hideLoading(true);
                            if(TextUtils.isEmpty(payConfirm.getPayParams().getMessage())) {
                                errorTip.setText(R.string.drpay_xmlDetail_prepayError);
                            }
                            else {
                                errorTip.setText(payConfirm.getPayParams().getMessage());
                            }
                        }
                    }
                }, this));
    }

    final void checkTransStatus() {
        // The tag "checkTransStatus" sends failures of this call to the default branch of
        // onApiFailed.
        addDisposable(ServiceCreator.createWithDefaultLogin("checkTransStatus", paymentsRequest.
                checkTransStatus(getString(R.string.drpay_check_trans_url), transId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ContentWrapper<PayStatus>>() {
                    @Override
                    public void accept(ContentWrapper<PayStatus> ps) throws Exception {
                        PayStatus content = ps.getContent();
                        // Also check the transaction status
                        String status = content.getStatus();
                        // A status is final when it is FAILED, or when it is SUCCEED and the
                        // transaction status is EXECUTED as well. SUCCEED paired with any other
                        // transaction status is polled again.
                        if(!"FAILED".equals(status)
                                && !("SUCCEED".equals(status) && "EXECUTED".equals(content.getTransactionStatus()))) {
                            // The first check runs with runCount 0 and the first retry with
                            // runCount 1, and each of these may schedule one more retry a second
                            // later. The third check runs with runCount 2 and posts its result
                            // even when the status is not final. That makes at most three checks.
                            if(queryRunnable.getRunCount() <= 1) {
                                handler.postDelayed(queryRunnable, 1000);
                                return;
                            }
                        }
                        // The qualified super is needed here because this code runs inside an
                        // anonymous Consumer.
                        PaySmsActivity.super.hideLoading(true);
                        OttoBus.post(statusEvent(content));
                        finish();
                    }
                }, this));
    }

    @Override
    protected void onDestroy() {
        // Drops a pending poll so that checkTransStatus is not called after the activity is
        // destroyed.
        handler.removeCallbacks(queryRunnable);
        super.onDestroy();
    }

    /**
     * run counts only the delayed retries; the first check from confirmPayment never passes
     * through it.
     */
    class QueryRunnable implements Runnable {

        private int runCount;

        private QueryRunnable() {
        }

        public int getRunCount() {
            return runCount;
        }

        @Override
        public void run() {
            runCount ++;
            checkTransStatus();
        }
    }

    @Produce
    public Intent statusEvent(PayStatus statusEvent) {
        statusEvent.setTransId(this.transId);
        if(couponId > 0) {
            statusEvent.setCouponId(couponId + "");
        }
        else {
            statusEvent.setCouponId("");
        }
        PayResult pr = new PayResult();
        pr.setAction("LBPAY_ACTION");
        pr.setContent(statusEvent);
        pr.setStatus(statusEvent.getStatus());
        ObjectMapper mapper = new ObjectMapper();
        String result = null;
        try {
            result = mapper.writeValueAsString(pr);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("LBPAY_ACTION");
        intent.putExtra("RESPONSE", result);
        return intent;
    }
}
