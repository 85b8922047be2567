/*
 * Builds a loan screen with two sections: the user's fast-loan credit lines and a list of
 * recommended partner loan ads. On every resume both containers are emptied and refilled. Credit
 * lines and CMS products are fetched together, merged by product code and shown as available or
 * locked cards. The ad list comes from a separate platform host. Each available card fetches its
 * loan maturity rules and checks their conditions one at a time in a WebView to choose the term
 * text. Ad clicks are reported to the platform and to analytics, then open the ad link in a web
 * screen.
 */
package com.welronix.bpo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.analytics.DRAnalytics;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.user.UserStatus;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.DRWebControllerActivity;
import com.welronix.bpo.common.ImageLoader;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.CMSService;
import com.welronix.bpo.service.borrowerinfo.CreditlineEntity;
import com.welronix.bpo.service.cms.ShuoJieProductEntity;
import com.welronix.bpo.service.platform.PlatformEntity;
import com.welronix.bpo.service.platform.PlatformService;
import com.welronix.bpo.service.products.ConstraintRuleEntity;
import com.welronix.bpo.service.products.LoanMaturityEntity;
import com.welronix.bpo.service.products.ProductService;
import com.welronix.bpo.ui.withdraw.WithDrawDetailActivity;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;
import com.squareup.otto.Subscribe;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Retrofit;

/**
 * 拓展更多额度/贷款
 */
public class LoanPlatformActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Script runner for showLoanRange: a small page is loaded into it for each maturity condition
     * check, and the same view is reused for every check.
     */
    @Res
    private WebView jsWebview;

    @Res
    TextView tvAmountFastLoan;

    @Res
    ViewGroup layoutFastLoanAvailable;
    @Res
    View layoutFastLoan;

    @Res
    View headerLoanAvailable;

    @Res
    View tvFastLoanStillReview;

    @Res
    View headerLoanRecommend;
    @Res
    View layoutLoan;

    @Res
    ViewGroup layoutLoanAvailable;

    @Res
    TextView tvAmountLoanAvailable;
    @Res
    TextView tvAmountLoanRecommend;

    @Res
    View layoutFastLoanEmpty;
    @Res
    TextView tvRecommend;
    @Res
    TextView tvTipRecommend;

    /**
     * Plain tag set on ad rows; onClick acts only on views that carry it.
     */
    private final String otherTag = "other";
    /**
     * Subscription of the zipped credit-line request, kept so onPause can cancel it and no result
     * touches views after the screen is left.
     */
    private Disposable creditlineDisposable;
    /**
     * Ad list requests and click reports go to this host, while credit lines and maturity rules
     * use the inherited retrofit.
     */
    protected Retrofit platformRetrofit = DRApplication.createRetrofit(Constants.HOST.getLoanRiverHost());
    /**
     * Used only for the product list that supplies icons and names in loadCreditlines.
     */
    protected Retrofit cmsRetrofit = DRApplication.createRetrofit(Constants.HOST.getSiteHost());

    // 依次判断的期限条件
    private final List<Runnable> pendingRangeScripts = new ArrayList<>();

    /**
     * True from the start of a condition check until its result URL is seen; while it is true, new
     * checks are queued instead of replacing the page in jsWebview.
     */
    private boolean rangeScriptRunning;

    @Override
    protected int getContentViewResId() {
        return R.layout.layout_activity_loan_platform;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.lp_label);
    }



    /**
     * Adds one ad row to the recommendation list; the name and link are stored on keyed tags so
     * onClick can read them back without a separate list.
     */
    private void addLoanPlatformItem(
            String iconUrl, String productName, String amount,
            String duration, String rate, String adLink) {
        View item = getLayoutInflater().inflate(R.layout.item_loan_platform, null);
        TextView tvLoanName = item.findViewById(R.id.tvLoanName);
        ImageView ivLoanIcon = item.findViewById(R.id.ivLoanIcon);
        TextView tvLoanRange = item.findViewById(R.id.tvLoanRange);
        TextView tvLoanTerm = item.findViewById(R.id.tvLoanTerm);
        TextView tvLoanInterest = item.findViewById(R.id.tvLoanInterest);
        tvLoanName.setText(productName);
        ImageLoader.loadImage(iconUrl, ivLoanIcon);
        tvLoanRange.setText(amount);
        tvLoanTerm.setText(duration);
        tvLoanInterest.setText(rate);
        item.setTag(R.string.tagName, productName); // store the product name
        item.setTag(R.string.tagUrl, adLink); // store the ad link into the tag
        // The unkeyed tag marks the row as an ad for onClick; keyed tags are separate slots, so
        // this does not overwrite the name or link.
        item.setTag(otherTag);
        item.setOnClickListener(this);
        layoutLoanAvailable.addView(item);
    }

    /**
     * 添加未使用或者可用的快速贷（已使用但可用的额度）
     */
    private void addAvailableFastLoan(final CreditlineEntity creditline) {
        List<String> paymentMethodList = creditline.getProductLimitBo().getPaymentMethodList();
        // No card is added when nothing is left to withdraw or no payment method exists, e.g.
        // leftQuota 0 or an empty list; handleCreditlines may then find the container empty and
        // hide the section.
        if (creditline.getLeftQuota() <= 0 ||paymentMethodList==null || paymentMethodList.size() <= 0) {
            return;
        }
        View item = getLayoutInflater().inflate(R.layout.item_fast_loan_platform, null);
        ImageView ivFastLoanIcon = item.findViewById(R.id.ivFastLoanIcon);
        TextView tvFastLoanName = item.findViewById(R.id.tvFastLoanName);
        TextView tvFastLoanRange = item.findViewById(R.id.tvFastLoanRange);
        TextView tvFastLoanInterest = item.findViewById(R.id.tvFastLoanInterest);
        final TextView tvFastLoanTerm = item.findViewById(R.id.tvFastLoanTerm);
        View layoutAvailable = item.findViewById(R.id.layoutAvailable);
        // Copied once into a fixed String[] so the click listener can pass it as an intent extra.
        final String[] methodArray = new String[paymentMethodList.size()];
        paymentMethodList.toArray(methodArray);

        /**
         * 点击提现
         */
        View.OnClickListener withdrawClickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // 提现申请页面
                EventUtils.trackEvent(LoanPlatformActivity.this, EventUtils.withdrawIntroClick);
                // Passes what the withdrawal screen needs under these string keys; the receiving
                // screen must read the same keys.
                Intent intent = new Intent(LoanPlatformActivity.this, WithDrawDetailActivity.class);
                intent.putExtra("LEFTQUOTA", creditline.getLeftQuota());
                intent.putExtra("APPID", creditline.getAppId());
                intent.putExtra("PRODUCTCODE", creditline.getProductCode());
                intent.putExtra("ICON", creditline.getIcon());
                intent.putExtra("PRODUCTNAME", creditline.getProductName());
                intent.putExtra("METHODARRARY", methodArray);
                startActivity(intent);
            }
        };

        Button btnWithdraw = item.findViewById(R.id.btnWithdraw);
        btnWithdraw.setOnClickListener(withdrawClickListener);

        String leftQuotaFormat = Formatter.formatMoney(creditline.getLeftQuota());
        layoutAvailable.setVisibility(View.VISIBLE);
        tvFastLoanName.setText(creditline.getProductName());
        ImageLoader.loadImage(creditline.getIcon(), ivFastLoanIcon);
        tvFastLoanRange.setText(leftQuotaFormat);
        // The interest text is a fixed string here, not a value taken from the credit line.
        tvFastLoanInterest.setText("0.4-0.6");

        // The term text is filled in asynchronously once the maturity rules are checked; until
        // then tvFastLoanTerm stays empty.
        loadLoanMaturity(tvFastLoanTerm, creditline.getProductCode(), creditline.getLeftQuota());

        layoutFastLoanAvailable.addView(item);
    }

    /**
     * 添加冻结额度（不可用的快速贷）
     */
    private void addLockedFastLoan(final CreditlineEntity creditline) {
        // A locked card shows the amount already withdrawn and a status text instead of the
        // withdraw button.
        View item = getLayoutInflater().inflate(R.layout.item_fast_loan_platform, null);

        TextView tvWithdrawn = item.findViewById(R.id.tvWithdrawn);
        View layoutWithdrawn = item.findViewById(R.id.layoutWithdrawn);
        TextView tvAmountWithdrawn = item.findViewById(R.id.tvAmountWithdrawn);
        TextView tvWithdrawnLoanName = item.findViewById(R.id.tvWithdrawnLoanName);
        String quotaFormat = Formatter.formatMoney(creditline.getWithdrawQuota());
        String creditLineStatus = creditline.getCreditLineStatus();
        // Stays null for any other status; handleCreditlines calls this only for LOCKING or
        // ALL_USED, so one of the two strings is always set.
        String description = null;
        if ("LOCKING".equals(creditLineStatus)) {
            description = getResources().getString(R.string.creditLineStatus_locking);
        } else if ("ALL_USED".equals(creditLineStatus)) {
            description = getResources().getString(R.string.creditLineStatus_allUsed);
        }
        layoutWithdrawn.setVisibility(View.VISIBLE);
        tvWithdrawnLoanName.setText(creditline.getProductName());
        tvAmountWithdrawn.setText(quotaFormat);
        tvWithdrawn.setText(description);

        layoutFastLoanAvailable.addView(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both containers are cleared before reloading, so returning to the screen rebuilds the
        // lists instead of adding duplicate rows.
        layoutLoanAvailable.removeAllViews();
        layoutFastLoanAvailable.removeAllViews();
        loadCreditlines();
        loadPlatformInfo();
    }


    @Override
    protected void onPause() {
        // Only the credit-line request is cancelled here; the other requests go through
        // addRequestV3.
        if (creditlineDisposable != null && !creditlineDisposable.isDisposed()) {
            creditlineDisposable.dispose();
        }
        super.onPause();
    }

    /**
     * Checks one maturity condition against the amount and, if it holds, writes the range of that
     * rule's values into target. The page and its WebViewClient are shared, so only one check runs
     * at a time; a call made while another is running is queued and replayed when the earlier
     * result arrives.
     */
    private void showLoanRange(final TextView target, String amount, String condition, final List<ConstraintRuleEntity.RulesItem.ValueItem> entities) {
        if (rangeScriptRunning) {
            pendingRangeScripts.add(() -> showLoanRange(target, amount, condition, entities));
            return;
        }
        rangeScriptRunning = true;
        jsWebview.getSettings().setJavaScriptEnabled(true);
        // The client is replaced on each call; because checks run one at a time, the client in
        // place always belongs to the check that is running.
        jsWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The first finish is the loaded script page, which then calls getRange().
                // getRange answers by navigating to the loopback host with value=true or
                // value=false, and that second finish carries the result in its URL.
                if (!url.contains("127.0.0.1")) {
                    view.loadUrl("javascript:getRange()");
                } else {
                    rangeScriptRunning = false;
                    // A match ends the search and drops every queued check, including checks
                    // queued by other cards, since the queue is shared. Otherwise the next queued
                    // check starts.
                    if (url.contains("true")) {
                        pendingRangeScripts.clear();
                    } else if (!pendingRangeScripts.isEmpty()) {
                        pendingRangeScripts.remove(0).run();
                    }
                    if (url.contains("127.0.0.1") && url.contains("true")) {
                        if (entities == null || entities.size() <= 0) {
                            return;
                        } else {
                            StringBuffer stringBuffer = new StringBuffer();
                            // Joins only the first and last value names with a dash: names 3, 6
                            // and 12 give "3-12", and a single name 6 is appended once and gives
                            // "6".
                            for (int i = 0; i < entities.size(); i++) {
                                if (i == 0 || i == entities.size() - 1) {
                                    if (!TextUtils.isEmpty(stringBuffer.toString()))
                                        stringBuffer.append("-");
                                    stringBuffer.append(entities.get(i).getName());
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    target.setText(stringBuffer.toString());
                                }
                            });
                        }
                    }
                }
            }
        });
        // amount and condition are inserted into the script as code, so condition must be a
        // JavaScript expression over loan_appAmount (and version); e.g. amount "5000.0" with the
        // condition "loan_appAmount<=10000" navigates with value=true.
        String jsScript = "<script>\n" +
                "function getRange(){ \n" +
                "   var loan_appAmount = " + amount + ";\n" +
                "   var version = 'V1'\n" +
                "  if(" + condition + "){\n" +
                "    window.location.href='http://127.0.0.1?value=true'; \n" +
                "  }else{\n" +
                "    window.location.href='http://127.0.0.1?value=false'; \n" +
                "  }\n" +
                "}\n" +
                "</script>";
        Log.i("jsScript", jsScript);
        String html = "<html>" + "<head>" + jsScript + "</head>" + "<body></body>" + "</html>";
        // The empty base URL keeps the first onPageFinished URL free of the loopback host, which
        // is how the client tells the two loads apart.
        jsWebview.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
    }

    /**
     * Fetches a product's maturity rules and starts a range check for each rule in order; the
     * checks queue in showLoanRange, so the first rule whose condition holds decides the text
     * shown.
     */
    private void loadLoanMaturity(final TextView target, String productCode, final double quota) {
        showLoading(true);
        addRequestV3(
                "get-loanMaturity",
                retrofit.create(ProductService.class).getLoanMaturity(productCode),
                new Consumer<ContentWrapper<LoanMaturityEntity>>() {
                    @Override
                    public void accept(@NonNull ContentWrapper<LoanMaturityEntity> wrapper) throws Exception {
                        handleLoanMaturity(wrapper);
                    }

                    public void handleLoanMaturity(@NonNull ContentWrapper<LoanMaturityEntity> wrapper) throws Exception {
                        LoanMaturityEntity loanMaturityEntity = wrapper.getContent();
                        if (loanMaturityEntity == null || loanMaturityEntity.getOptions() == null) {
                            hideLoading(true);
                            return;
                        }
                        Log.i("loanMaturityEntity", " is null");
                        for (ConstraintRuleEntity.RulesItem rule : loanMaturityEntity.getConstraintRule().getRules()) {
                            // Checks finish asynchronously through the WebView, so this test stops
                            // the loop only when target already shows a range from an earlier
                            // check.
                            if (!TextUtils.isEmpty(target.getText()) && !TextUtils.isEmpty(target.getText().toString()) && target.getText().toString().length() > 0) {
                                return;
                            }
                            // quota is passed as its double string, e.g. 5000 becomes "5000.0",
                            // which is a valid JavaScript number.
                            showLoanRange(target, quota + "", rule.getCondition(), rule.getValue());
                        }
                        hideLoading(true);
                    }
                }
        );
    }


    @Override
    public void onApiFailed(Object tag, String message, ContentWrapper<?> wrapper) {
        // failures of the ad click report are not shown
        if (!"post-click".equals(tag)) {
            // All other request failures go to the base handler.
            super.onApiFailed(tag, message, wrapper);
        }
    }

    /**
     * Fetches credit lines and CMS products in parallel and waits for both with zip, so cards are
     * built only after the product names and icons can be swapped in.
     */
    private void loadCreditlines() {
        showLoading(true);
        Flowable<ContentWrapper<List<CreditlineEntity>>> creditlines = ServiceCreator.createWrappedWithDefaultLogin("get-creditlines",
                this.retrofit.create(BorrowerInfoService.class).getCreditlines("LOANRIVER"));
        Flowable<ContentWrapper<List<ShuoJieProductEntity>>> shuojieProducts = ServiceCreator.createWrappedWithDefaultLogin("shuojie-products",
                this.cmsRetrofit.create(CMSService.class).getWelroNixProducts());

        creditlineDisposable = Flowable.zip(creditlines, shuojieProducts, new BiFunction<ContentWrapper<List<CreditlineEntity>>, ContentWrapper<List<ShuoJieProductEntity>>, Object>() {
            @Override
            public Object apply(@NonNull ContentWrapper<List<CreditlineEntity>> creditlinesWrapper, @NonNull ContentWrapper<List<ShuoJieProductEntity>> productsWrapper) throws Exception {
                return mergeCreditlines(creditlinesWrapper, productsWrapper);
            }

            public List<CreditlineEntity> mergeCreditlines(@NonNull ContentWrapper<List<CreditlineEntity>> creditlinesWrapper, @NonNull ContentWrapper<List<ShuoJieProductEntity>> productsWrapper) throws Exception {

                List<CreditlineEntity> creditlineEntities = creditlinesWrapper.getContent();
                List<ShuoJieProductEntity> products = productsWrapper.getContent();
                // If either list is missing, the credit lines are returned unmerged. RxJava 2 does
                // not allow null emissions, so a null credit-line list makes zip fail and ends in
                // the error consumer, which only hides loading.
                if (creditlineEntities == null || products == null) {
                    return creditlineEntities;
                }

                for (CreditlineEntity entity : creditlineEntities) {
                    String productCode = entity.getProductCode();
                    if (TextUtils.isEmpty(productCode)) {
                        continue;
                    }

                    // replace product icon
                    for (ShuoJieProductEntity product : products) {
                        // The first product with the same code wins; credit lines with no match
                        // keep their own icon and name.
                        if (productCode.equals(product.getCode())) {
                            entity.setIcon(product.getIcon());
                            entity.setProductName(product.getName());
                            break;
                        }
                    }
                }
                return creditlineEntities;
            }

        }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                handleCreditlines((List<CreditlineEntity>) o);
            }

            public void handleCreditlines(@NonNull List<CreditlineEntity> credits) throws Exception {
                // Loading is hidden before any check, so an empty result still clears it.
                hideLoading(false);
                if (credits == null || credits.size() == 0) {
                    return;
                }

                layoutFastLoan.setVisibility(View.VISIBLE);
                for (int i = 0; i < credits.size(); i++) {
                    CreditlineEntity creditline = credits.get(i);
                    // Any credit line still under evaluation shows the review notice, whatever its
                    // line status.
                    if ("EVALUATING".equals(creditline.getCreditEvaluationStatus())) {
                        tvFastLoanStillReview.setVisibility(View.VISIBLE);
                    }
                    // The status decides the card: LOCKING and ALL_USED give locked cards, NONE,
                    // UNUSED and PARTIAL_USED give withdraw cards, and any other status adds
                    // nothing.
                    if ("LOCKING".equals(creditline.getCreditLineStatus())
                            || "ALL_USED".equals(creditline.getCreditLineStatus())) {
                        addLockedFastLoan(creditline);
                    } else if ("NONE".equals(creditline.getCreditLineStatus())
                            || "UNUSED".equals(creditline.getCreditLineStatus())
                            || "PARTIAL_USED".equals(creditline.getCreditLineStatus())) {// 可用
                        addAvailableFastLoan(creditline);
                    }
                }

                // Checked after the loop because addAvailableFastLoan may skip lines; if no card
                // was added, the section is hidden and both recommendation texts switch to other
                // strings.
                if (layoutFastLoanAvailable.getChildCount() <= 0) {
                    layoutFastLoan.setVisibility(View.GONE);
                    tvRecommend.setText(getString(R.string.homeSpeedLineReviewing_usableLine));
                    tvTipRecommend.setText(getString(R.string.lp_tipLimitAvailable));
                }
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                handleCreditlinesError(throwable);
            }

            public void handleCreditlinesError(@NonNull Throwable throwable) throws Exception {
                hideLoading(false);
            }
        });
    }

    private void loadPlatformInfo() {
        addRequestV3(
                "get-platformInfo",
                platformRetrofit.create(PlatformService.class).getPlatformInfo("lr-app-smallads"),
                o -> {
                    // The callback receives the raw wrapper, so showPlatformList casts its content
                    // to PlatformEntity.
                    showPlatformList(o);
                }
        );
    }
    private void showPlatformList(ContentWrapper wrapper) throws Exception {
        PlatformEntity platformInfo = (PlatformEntity) wrapper.getContent();

        if (platformInfo == null || platformInfo.getList() == null || platformInfo.getList().size() == 0) {
            return;
        }

        // The header is shown only when there is at least one ad.
        headerLoanRecommend.setVisibility(View.VISIBLE);
        for (PlatformEntity.PlatformInfo p : platformInfo.getList()) {
            addLoanPlatformItem(p.getLogo(),p.getName(),p.getQuota(),Formatter.fromDecimalPoint(p.getRate()),p.getCounter()+"",p.getUrl());
        }
    }

    /**
     * Handler for the click report; its body is empty because only the request itself is needed.
     */
    private static void ignoreResponse(ContentWrapper wrapper) throws Exception {
        // do nothing
    }

    /**
     * Reports an ad click to the platform host and to local analytics with the same parameters;
     * the phone number is added only for a logged-in user.
     */
    private void trackAdClick(String adName) {
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("appName", adName);
        eventParams.put("sourceFrom", "SHUO_JIE_ANDROID");
        if (UserStatus.getUser() != null) 
            eventParams.put("phone", UserStatus.getUser().getPhone());

        addRequestV3(
                "post-click",
                platformRetrofit.create(PlatformService.class).postClick(eventParams),
                response -> {
                    ignoreResponse(response);
                }
        );
        DRAnalytics.getInstance().trackEvent(this, "click_ads", eventParams);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Object tag = v.getTag();
        if (tag != null && otherTag.equals(tag.toString())) {
            // The name and link come back from the keyed tags, and String.valueOf turns a missing
            // tag into "null".
            String adUrl = String.valueOf(v.getTag(R.string.tagUrl));
            String adName = String.valueOf(v.getTag(R.string.tagName));
            trackAdClick(adName);
            DRWebControllerActivity.openLink(this, adUrl, adName);
        }
    }

    /**
     * Otto event handler; for LBPAY_ACTION it only logs the RESPONSE extra, and it ignores other
     * actions.
     */
    @Subscribe
    public void onLogin(Intent data) {
        if ("LBPAY_ACTION".equals(data.getAction())) {
            String jsonStr = data.getStringExtra("RESPONSE");
            Log.i("LBPAY_ACTION:", jsonStr);
        }
    }

}
