/*
 * Lets the user pick a repayment method and a loan term for a withdrawal amount, shows the
 * resulting repayment summary, and forwards the choices to WithdrawActivity. init reads the
 * amount, product and allowed payment methods from the intent. onResume fetches the product's
 * maturity rules, and each rule's condition is evaluated in a hidden WebView one at a time; the
 * first rule that passes supplies rangeOptions. Choosing a term, or switching payment type once a
 * term is set, requests the payment summary, which fills the shared popup and stores totalAmount
 * and paymentDate for goNext. While rangeValue is empty, both the amount popup and the next step
 * only show a toast.
 */
package com.welronix.bpo.ui.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.ImageLoader;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.borrowerinfo.PaymentSummaryEntity;
import com.welronix.bpo.service.products.ConstraintRuleEntity;
import com.welronix.bpo.service.products.ConstraintRuleEntity.RulesItem.ValueItem;
import com.welronix.bpo.service.products.LoanMaturityEntity;
import com.welronix.bpo.service.products.ProductService;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;
import com.welronix.bpo.widget.BPopupWindow;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WithDrawDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Res
    TextView tvProductName;
    @Res
    TextView tvHowToPay;
    @Res
    TextView editAmount;// 额度
    @Res
    ImageView ivAmountTip;
    @Res
    ImageView ivProductIcon;
    @Res
    Button btnProductDetail;

    @Res
    TextView tvPaymentDay;// 还款日 月供

    @Res
    TextView tvChooseRange;// 选择期限 一次性还款时

    @Res
    TextView tvAmountPay;// 应还总金额

    @Res
    Button btnNext;// 下一步

    @Res
    View layoutAmount;

    @Res
    RadioGroup rgPayment;// 两种还款方式单选

    @Res
    RadioButton rbInstallment;//月供
    @Res
    RadioButton rbOnce;//一次性还款

    /**
     * Read from the intent extra "LEFTQUOTA" (0 if absent) and copied into editAmount; later
     * requests parse editAmount's text rather than reading this field.
     */
    private double leftQuota; // 剩余额度

    private String appId;

    private String productCode;

    /**
     * Full method string taken from paymentMethods: one containing "AMORTIZATION" for type 0 or
     * "BULLET" for type 1. It is sent with every summary request and forwarded to
     * WithdrawActivity.
     */
    private String paymentMethod;

    private String rangeLabel;// 用户界面显示用变数

    private String rangeValue;// 数据提交用变数

    /**
     * Set by init when only one method exists, otherwise by onPaymentTypeChanged; it decides how
     * onActivityResult shows the picked date and is passed to PaymentDateActivity.
     */
    private int paymentType = 0;// 当前还款类型 0 月供 1 一次性还款

    private String[] paymentMethods;// 可选的还款方式

    /**
     * Filled only by a non-null payment summary response, so it stays null until the first one
     * arrives.
     */
    private String totalAmount;// 还款总金额

    /**
     * Comes from the summary's last repayment date, not from the date picker result.
     */
    private String paymentDate;// 还款日期

    /**
     * Inflated once in init and reused: loadPaymentSummary writes into its child views and
     * showAmountTip displays it.
     */
    View popupContent;// 弹窗内容

    private String icon;

    private String productName;

    @Res
    private WebView jsWebview;

    // 条件满足的可选期限
    private List<ValueItem> rangeOptions;

    // 依次判断的期限条件
    private final List<Runnable> pendingRangeScripts = new ArrayList<>();

    private boolean rangeScriptRunning;

    /**
     * Taken once when the class loads and matched in onActivityResult to recognise the payment
     * date picker's result.
     */
    public static final int paymentDateRequestCode = Constants.nextRequestCode();// 还款日期 request code

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_withdraw_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.wd_withDrawTitle);

        Intent intent = getIntent();
        if (intent != null) {
            // Amount, application id, product and method list all come from the launching intent;
            // without an intent they stay at defaults.
            leftQuota = intent.getDoubleExtra("LEFTQUOTA", 0D);
            editAmount.setText(leftQuota + "");
            appId = intent.getStringExtra("APPID");
            productCode = intent.getStringExtra("PRODUCTCODE");
            icon = intent.getStringExtra("ICON");
            productName = intent.getStringExtra("PRODUCTNAME");
            paymentMethods = intent.getStringArrayExtra("METHODARRARY");
        }

        // The listener is set before any check() call, so checking rbInstallment below runs
        // onPaymentTypeChanged and picks an AMORTIZATION method.
        rgPayment.setOnCheckedChangeListener((group, checkedId) -> onPaymentTypeChanged(group, checkedId));
        popupContent = getLayoutInflater().inflate(R.layout.popup_amount_withdraw, null);

        // With no payment methods the method returns here, so layoutAmount is not made visible and
        // none of the click listeners below are attached.
        if (paymentMethods == null || paymentMethods.length == 0) {
            return;
        }
        // With one method the radio group is hidden and the type is inferred from the string: a
        // method containing "AMORTIZATION" gives type 0, anything else gives type 1.
        if (paymentMethods.length == 1) {
            rgPayment.setVisibility(View.GONE);
            paymentMethod = paymentMethods[0];
            if (paymentMethod.contains("AMORTIZATION")) {
                paymentType = 0;
                tvHowToPay.setText(R.string.wd_installment);
            } else {
                paymentType = 1;
                tvHowToPay.setText(R.string.wd_oncePayment);
            }
        } else if (paymentMethods.length == 2) {
            // With two or more methods installment is preselected; the check fires the listener,
            // which sets paymentMethod and paymentType.
            rgPayment.check(R.id.rbInstallment);
        } else {
            rgPayment.check(R.id.rbInstallment);
        }
        layoutAmount.setVisibility(View.VISIBLE);

        ivAmountTip.setOnClickListener(this);
        tvChooseRange.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        tvPaymentDay.setOnClickListener(this);
        ImageLoader.loadImage(icon, ivProductIcon);
        tvProductName.setText(getString(R.string.wd_productLoan, productName));
    }

    /**
     * Scans every method and the last match wins; if none matches, paymentMethod keeps its
     * previous value while paymentType still changes.
     */
    private void onPaymentTypeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbInstallment) {// 月供 默认条件
            for (String method : paymentMethods) {
                if (method.contains("AMORTIZATION")) {
                    paymentMethod = method;
                }
            }
            paymentType = 0;
        } else if (checkedId == R.id.rbOnce) {
            for (String method : paymentMethods) {// 一次性默认条件
                if (method.contains("BULLET")) {
                    paymentMethod = method;
                }
            }
            paymentType = 1;
        }
        // The summary is refreshed only when a term is already chosen, so switching type after
        // picking a term recalculates the totals for the new method. The amount is parsed from
        // editAmount's text, e.g. "5000.0" as written by init.
        if (!TextUtils.isEmpty(rangeValue)) {
            loadPaymentSummary(popupContent, appId, Double.parseDouble(editAmount.getText().toString()),
                    rangeValue, productCode);
        }
    }

    /**
     * 金额说明
     */
    private void showAmountTip() {
        if (TextUtils.isEmpty(rangeValue)) {// 未选择期限前 展示提示
            ToastUtil.showResource(this, R.string.wd_howLongRange);
        } else {
            // Builds the popup around the shared popupContent, so it shows whatever the last
            // summary response wrote into it.
            BPopupWindow popupWindow = new BPopupWindow.Builder(this).setContentView(popupContent).build();
            popupWindow.show(findViewById(R.id.layoutContent));

            View ibClose = popupContent.findViewById(R.id.ibClose);
            // A close listener is attached on each show, replacing the earlier one so it dismisses
            // this popup instance.
            ibClose.setOnClickListener(v -> popupWindow.dismiss());
        }
    }

    /**
     * 期限选择
     */
    private void showRangeOptions(List<ValueItem> options) {
        // Nothing is shown while no rule condition has passed yet, since rangeOptions is then
        // null.
        if (options == null || options.size() == 0) {
            return;
        }
        // Labels come from getName; the tapped index is mapped back into options to find the value
        // to submit.
        String[] choices = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            choices[i] = options.get(i).getName();
        }
        BPopupWindow popupWindow = new BPopupWindow.Builder(this).setItems(choices,
                which -> onRangeChosen(choices, options, which)).build();
        popupWindow.show(findViewById(R.id.layoutContent));
    }

    private void onRangeChosen(String[] choices, List<ValueItem> options, int which) {
        // The label is what the user sees and the value is what requests send; e.g. tapping index
        // 1 takes options.get(1).getValue() as rangeValue.
        rangeLabel = choices[which];
        tvChooseRange.setText(rangeLabel);
        rangeValue = options.get(which).getValue();
        loadPaymentSummary(popupContent, appId, Double.parseDouble(editAmount.getText().toString()),
                rangeValue, productCode);
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btnNext:
                if (TextUtils.isEmpty(rangeValue)) {// 未选择期限前 展示提示
                    ToastUtil.showResource(this, R.string.wd_howLongRange);
                } else {
                    goNext();
                }

                break;
            case R.id.tvPaymentDay:// 还款日期
                openPaymentDate();
                break;
            case R.id.ivAmountTip:
                showAmountTip();
                break;
            case R.id.tvChooseRange:// 还款范围
                // Both payment types show the same rangeOptions list.
                if (paymentType == 1) {// 一次性还款
                    showRangeOptions(rangeOptions);
                } else if (paymentType == 0) {// 月供
                    showRangeOptions(rangeOptions);
                }
                break;
            default:
                break;
        }
    }

    // 下一步
    private void goNext() {
        EventUtils.trackEvent(this, EventUtils.withdrawNextClick);
        // Forwards the parsed amount, the term label and value, and the summary results;
        // paymentDate and totalAmount are still null if no summary has arrived.
        Intent intent = new Intent(this, WithdrawActivity.class);
        intent.putExtra("LEFTQUOTA", Double.parseDouble(editAmount.getText().toString()));
        intent.putExtra("RANGE", rangeLabel);
        intent.putExtra("LOANMATURITYTYPE", rangeValue);
        intent.putExtra("PAYMENTDATE", paymentDate);
        intent.putExtra("TOTALAMOUNT", totalAmount);
        intent.putExtra("PRODUCTCODE", productCode);
        intent.putExtra("PAYMENTMETHOD", paymentMethod);
        startActivity(intent);
    }

    private void openPaymentDate() {
        Intent intent = new Intent();
        intent.putExtra("key_payment_type", paymentType);
        intent.setClass(this, PaymentDateActivity.class);
        // The picked date comes back through onActivityResult under paymentDateRequestCode.
        startActivityForResult(intent, paymentDateRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == paymentDateRequestCode && resultCode == RESULT_OK) {
            // The date is shown but not stored: for a one-off repayment it replaces
            // tvChooseRange's text with the date and day count, leaving rangeLabel and rangeValue
            // unchanged; for installments only the day of month goes into tvPaymentDay.
            Calendar calendar = (Calendar) data.getSerializableExtra("extra_calendar");
            if (paymentType == 1) {
                int countDays = data.getIntExtra("extra_count_days", 0);
                tvChooseRange.setText(getString(R.string.wd_onceRange, Formatter.formatMdDate(calendar.getTimeInMillis())
                        , countDays));
            } else if (paymentType == 0) {
                tvPaymentDay.setText(getString(R.string.wd_paymentDay) + " " + getString(R.string.format_d, calendar.get(Calendar.DATE)));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from PaymentDateActivity; loadLoanMaturity
        // skips evaluation once rangeOptions is set.
        loadLoanMaturity();
    }

    private void loadRangeScript(String appAmount, String condition, List<ValueItem> options) {
        for (ValueItem valueItem : options) {
            Log.d("ValueItem", valueItem.getName() + "," + valueItem.getValue());
        }
        // Only one evaluation runs at a time; later calls are queued as Runnables that re-enter
        // this method with the same arguments.
        if (rangeScriptRunning) {
            pendingRangeScripts.add(() -> loadRangeScript(appAmount, condition, options));
            return;
        }
        rangeScriptRunning = true;
        jsWebview.getSettings().setJavaScriptEnabled(true);
        jsWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("initRange.url:", url);
                if (!url.contains("127.0.0.1")) {
                    view.loadUrl("javascript:getRange()");
                } else if (url.contains("127.0.0.1") && url.contains("true")) {
                    // A result URL containing "true" adopts this rule's options as the selectable
                    // terms.
                    rangeOptions = options;
                }
                if (url.contains("127.0.0.1")) {
                    rangeScriptRunning = false;
                    // After a result, if no rule has passed yet, the next queued rule runs; once
                    // one passes the queue is dropped, so the first passing rule in request order
                    // wins. E.g. rules A, B, C with A false and B true: A runs while B and C wait,
                    // A's false result runs B, and B's true result sets the options and discards
                    // C.
                    if (rangeOptions == null && !pendingRangeScripts.isEmpty()) {
                        pendingRangeScripts.remove(0).run();
                    } else {
                        pendingRangeScripts.clear();
                    }
                }
            }
        });
        // Amount and condition are inserted verbatim through %s, so the condition must be a valid
        // JavaScript expression and the amount text a JavaScript number such as 5000.0.
        String script = String.format(
                "<script>\n" +
                        "function getRange(){ \n" +
                        "   var loan_appAmount = %s;\n" +
                        "   var version = 'V1'\n" +
                        "  if(%s){\n" +
                        "    window.location.href='http://127.0.0.1?value=true'; \n" +
                        "  }else{\n" +
                        "    window.location.href='http://127.0.0.1?value=false'; \n" +
                        "  }\n" +
                        "}\n" +
                        "</script>", editAmount.getText().toString(), condition);
        Log.i("jsScript", script);
        jsWebview.loadDataWithBaseURL("", "<html><head>" + script + "</head><body></body></html>", "text/html", "utf-8", "");
    }

    /**
     * 可选期限
     */
    private void loadLoanMaturity() {
        // The loading indicator is hidden on every path of the response handler below.
        showLoading(true);
        ProductService service = retrofit.create(ProductService.class);
        addRequestV3("get-loanMaturity", service.getLoanMaturity(productCode), new Consumer() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                handleResult((ContentWrapper) o);
            }

            public void handleResult(@NonNull ContentWrapper<LoanMaturityEntity> t) throws Exception {
                LoanMaturityEntity maturity = t.getContent();
                if (maturity != null && maturity.getOptions() != null) {
                    // Every rule is passed to loadRangeScript, which starts the first and queues
                    // the rest. On a later resume rangeOptions is already set, so the check below
                    // returns at the first rule and the conditions are not evaluated again.
                    for (ConstraintRuleEntity.RulesItem rulesItem : maturity.getConstraintRule().getRules()) {
                        Log.d("getCondition()", rulesItem.getCondition() + "");
                        for (ConstraintRuleEntity.RulesItem.ValueItem valueItem : rulesItem.getValue()) {
                            Log.d("valueItem.getName()", valueItem.getName() + "");
                            Log.d("valueItem.getValue()", valueItem.getValue() + "");
                        }
                        // 已经获取到rulesItem
                        if (rangeOptions != null && rangeOptions.size() > 0) {
                            hideLoading(true);
                            return;
                        }
                        loadRangeScript(editAmount.getText().toString(), rulesItem.getCondition(), rulesItem.getValue());
                    }
                    hideLoading(true);
                } else {
                    hideLoading(true);
                }
            }
        });
    }

    // 获取还款信息以及用户选项
    private void loadPaymentSummary(View v, String appId, double appAmount, String maturityValue, String productCode) {
        // The request uses the current paymentMethod field, so it must be set before this call, as
        // onPaymentTypeChanged does before calling.
        addRequestV3("get-paymentSummary",
                retrofit.create(BorrowerInfoService.class).getPaymentSummary(appId, appAmount, paymentMethod, maturityValue, productCode), new Consumer() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        handleResult((ContentWrapper) o);
                    }

                    public void handleResult(@NonNull ContentWrapper<PaymentSummaryEntity> t) throws Exception {
                        PaymentSummaryEntity summary = t.getContent();
                        // A null content leaves the popup values and the stored totals from the
                        // previous response untouched.
                        if (summary != null) {
                            TextView tvPayPerMonth = (TextView) v.findViewById(R.id.tvPayPerMonth);
                            TextView tvAmountReceive = (TextView) v.findViewById(R.id.tvAmountReceive);
                            TextView tvInterest = (TextView) v.findViewById(R.id.tvInterest);
                            TextView tvApplyFee = (TextView) v.findViewById(R.id.tvApplyFee);
                            TextView tvManagerFee = (TextView) v.findViewById(R.id.tvManagerFee);
                            TextView tvPrepareFee = (TextView) v.findViewById(R.id.tvPrepareFee);
                            TextView tvPeriodNumber = (TextView) v.findViewById(R.id.tvPeriodNumber);
                            TextView tvTotalPrincipal = (TextView) v.findViewById(R.id.tvTotalPrincipal);
                            tvPayPerMonth.setText(Formatter.formatMoney(summary.getMonthlyRepaymentAmount()));
                            tvAmountReceive.setText(Formatter.formatMoney(summary.getTotalPrincipal()));
                            tvInterest.setText(Formatter.formatMoney(summary.getTotalInterest()));
                            tvApplyFee.setText(Formatter.formatMoney(summary.getOrigFee()));
                            tvManagerFee.setText(Formatter.formatMoney(summary.getTotalManagementFee()));
                            tvPrepareFee.setText(Formatter.formatMoney(summary.getRisk()));
                            tvPeriodNumber.setText(getString(R.string.wd_paymentAll, summary.getPeriodNumber()));
                            // Stored already formatted, then shown both in the popup and on the
                            // main screen, and forwarded unchanged by goNext.
                            WithDrawDetailActivity.this.totalAmount = Formatter.formatMoney(summary.getTotalAmount());
                            tvTotalPrincipal.setText(totalAmount);
                            tvAmountPay.setText(totalAmount);

                            // The last repayment date arrives as epoch milliseconds and is kept as
                            // a formatted month-day string.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(summary.getLastRepaymentDate());
                            paymentDate = Formatter.formatMdDate(calendar.getTimeInMillis());
                        }
                    }
                });
    }
}
