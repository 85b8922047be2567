/*
 * Shows one loan's details and drives its repayment. init fetches the product catalogue from the
 * site host. Once that request succeeds or fails, the loan detail is fetched and matched to a
 * product by code to get its name and icon. The first payment plan decides whether the loan reads
 * as due or overdue. Tapping repay chains several requests: the due amount, the auto-deduct bank
 * cards, then the quota of the first verified card. Depending on the quota, a split-payment dialog
 * may appear before a recharge is routed. The paying flag set by recharge makes the Otto
 * subscriber react only to payments started here; OttoBus is registered in init and unregistered
 * in onDestroy.
 */
package com.welronix.bpo.ui.loan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.router.Router;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.DateUtils;
import com.welronix.bpo.common.ImageLoader;
import com.welronix.bpo.common.URLChooser;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.CMSService;
import com.welronix.bpo.service.PaymentService;
import com.welronix.bpo.service.RepaymentService;
import com.welronix.bpo.service.bankcard.BankCardsInfoEntity;
import com.welronix.bpo.service.cms.ShuoJieProductEntity;
import com.welronix.bpo.service.repayment.BankQuotaEntity;
import com.welronix.bpo.service.repayment.LoanDetailEntity;
import com.welronix.bpo.service.repayment.RepaymentEntity;
import com.welronix.bpo.ui.LoanDetailInfoFragment;
import com.welronix.bpo.ui.drpay.PaymentUtil;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;
import com.squareup.otto.Subscribe;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;

import retrofit2.Retrofit;

/**
 * 借款项目详情
 */
public class LoanDetailAFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the activity intent, -1 when the extra is absent; it feeds the loan detail,
     * repayment, detail-info and recharge calls.
     */
    private long loanId;

    /**
     * Separate from the inherited retrofit because it targets the site host; here it is only used
     * for the product catalogue request.
     */
    private Retrofit hostRetrofit = DRApplication.createRetrofit(Constants.HOST.getSiteHost());

    @Res
    private TextView tvLoanName;
    @Res
    private TextView tvDate;
    @Res
    private TextView tvOutstandingAmount;
    @Res
    private TextView tvOutstandingAmountLabel;
    @Res
    private TextView tvOverdue;
    @Res
    private Button btnRepayment;
    @Res
    private TextView tvDetail;
    @Res
    private TextView tvRule;


    private PaymentService paymentService;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_loan_detail_a;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        loanId = getActivity().getIntent().getLongExtra("loanId", -1);
        paymentService = retrofit.create(PaymentService.class);

        // Products load first because showLoanDetail looks the loan's product code up in that
        // list; the loan detail request is started from onProductsLoaded or onApiFailed, not here.
        loadProducts();
        btnRepayment.setOnClickListener(this);
        tvDetail.setOnClickListener(this);

        // Needed for paymentsObserver to receive payment results; onDestroy undoes it.
        OttoBus.register(this);
    }

    @Override
    public void onDestroy() {
        OttoBus.unregister(this);
        super.onDestroy();
    }

    //网络请求贷款详情
    private void loadLoanDetail() {
        showLoading(true);
        addRequestV3("borrow-accounts/self/loans/" + loanId, retrofit.create(RepaymentService.class).getLoanDetail(loanId), new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                showLoanDetail((ContentWrapper<LoanDetailEntity>) o);
            }
        });
    }

    //显示贷款详情
    private void showLoanDetail(ContentWrapper<LoanDetailEntity> wrapper) throws Exception {
        hideLoading();
        LoanDetailEntity result = wrapper.getContent();
        // A null content leaves every view as the layout defined it.
        if (result != null) {
            productCode = result.getProductCode();
            String productName = null;
            String icon = null;
            // products is null when the catalogue request failed; name and icon then stay null, so
            // tvLoanName is cleared and no icon is loaded.
            if (products != null && !TextUtils.isEmpty(productCode)) {
                for (ShuoJieProductEntity entity : products) {
                    // The first product with a matching code wins, and later duplicates are
                    // ignored.
                    if (result.getProductCode().equals(entity.getCode())) {
                        productName = entity.getName();
                        icon = entity.getIcon();
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(icon)) {
                // The icon arrives asynchronously and is attached in the callback, possibly after
                // the rest of the view is filled.
                ImageLoader.loadBitmap(getContext(), icon, new ImageLoader.ImageLoaderCallBack() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        applyLoanIcon(bitmap);
                    }
                });
            }
            tvLoanName.setText(productName);
            tvDate.setText(getString(R.string.loanDetailA_date, Formatter.formatYearMonthDay(result.getStartDate())));
            tvRule.setText(getString(R.string.loanDetailA_ruleA, Formatter.formatMoney(result.getApprovedAmount())));
            outstandingAmount = result.getOutstandingAmount();
            tvOutstandingAmount.setText(Formatter.formatMoney(outstandingAmount));
            loanStatus = result.getLoanStatus();
            List<LoanDetailEntity.PaymentPlan> paymentPlans = wrapper.getContent().getPaymentPlans();
            // Only the first plan is considered; a null or empty list leaves the label, overdue
            // text and button text unchanged.
            if (paymentPlans != null && paymentPlans.size() > 0) {
                long dueD = paymentPlans.get(0).getDueD();
                int daysFromTodayToDueD = DateUtils.daysBetween(System.currentTimeMillis(), dueD);
                // A non-negative day count is shown as a normal repayment. A negative one is
                // overdue, e.g. -3 shows a delay of 3 days via Math.abs.
                if (daysFromTodayToDueD >= 0) {
                    tvOutstandingAmountLabel.setVisibility(View.VISIBLE);
                    tvOverdue.setVisibility(View.GONE);
                    btnRepayment.setText(R.string.loanDetailA_repayment);
                } else {
                    tvOutstandingAmountLabel.setVisibility(View.GONE);
                    tvOverdue.setVisibility(View.VISIBLE);
                    tvOverdue.setText(getString(R.string.loanDetailA_delayDays, Math.abs(daysFromTodayToDueD)));
                    btnRepayment.setText(R.string.loanDetailB_repaymentNow);
                }
            }
        }
    }

    //借款图标
    private void applyLoanIcon(Bitmap bitmap) {
        // setCompoundDrawables draws using the drawable's existing bounds, so setBounds must run
        // first or the icon has zero size.
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        int size = getResources().getDimensionPixelSize(R.dimen.smallIconSize);
        drawable.setBounds(0, 0, size, size);
        tvLoanName.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Null until onProductsLoaded runs, and stays null if the catalogue request fails.
     */
    private List<ShuoJieProductEntity> products;

    //网络请求产品
    private void loadProducts() {
        showLoading(true);
        addRequestV3("shuojie-products", hostRetrofit.create(CMSService.class).getWelroNixProducts(), new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onProductsLoaded((ContentWrapper<List<ShuoJieProductEntity>>) o);
            }
        });
    }

    //显示产品
    private void onProductsLoaded(ContentWrapper<List<ShuoJieProductEntity>> wrapper) throws Exception {
        // Stored before loadLoanDetail so the product lookup in showLoanDetail can see it.
        products = wrapper.getContent();
        hideLoading();
        loadLoanDetail();
    }

    @Override
    public void onApiFailed(Object requestId, String message, ContentWrapper<?> res) {
        // A catalogue failure still loads the loan detail, so the screen appears without product
        // name or icon; every other failure goes to the base handling.
        if ("shuojie-products".equals(requestId)) {
            loadLoanDetail();
        } else {
            super.onApiFailed(requestId, message, res);
        }
    }

    private String loanStatus;

    /**
     * Set in showLoanDetail and passed along with the payment result to
     * PaymentUtil.handlePayResult.
     */
    private String productCode;
    /**
     * Amount of the current payment attempt, set in checkBankQuota: either the whole due amount or
     * the card's single-transaction limit.
     */
    private double transactionAmount;
    private double outstandingAmount;
    /**
     * True only between recharge starting a payment and the first payment event received
     * afterwards.
     */
    private boolean paying;

    //支付结果通知
    @Subscribe
    public void paymentsObserver(Intent intent) {
        // Only a payment started here: one started from LoanDetailInfo on top is handled there.
        if (!paying) return;
        // Cleared before handling so a second posted result is ignored.
        paying = false;
        PaymentUtil.handlePayResult(intent, getActivity(), transactionAmount, productCode);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Views are matched by identity because this fragment is the click listener for both
        // tvDetail and btnRepayment.
        if (v == tvDetail) {
            EventUtils.trackEvent(getActivity(), EventUtils.loanintroSingleintroClick);
            showLoanDetailInfo();
        } else if (v == btnRepayment) {
            EventUtils.trackEvent(getActivity(), EventUtils.myloanDetailedRepayClick);
            requestRepayment();
        }
    }

    //显示贷款详情
    private void showLoanDetailInfo() {
        LoanDetailInfoFragment.open(getContext(), loanId, new int[1], "repayment");
    }

    //网络请求还款
    private void requestRepayment() {
        hideLoading();
        addRequestV3("get-repayment", retrofit.create(RepaymentService.class).getRepayment(loanId), new Consumer() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                handleRepayment((ContentWrapper<RepaymentEntity>) o);
            }


            public void handleRepayment(@NonNull ContentWrapper<RepaymentEntity> res) throws Exception {
                RepaymentEntity content = res.getContent();
                if (content != null) {
                    // A positive due amount starts the card lookup; otherwise the wd_withdrawing
                    // message is shown. Null content does nothing.
                    if (content.getDueAmount() > 0) {
                        startAutoDeduct(content.getDueAmount());
                    } else {
                        getRealActivity().showMessage(getResources().getString(R.string.wd_withdrawing));
                    }
                }
            }
        });
    }

    //开始自动扣款
    private void startAutoDeduct(double dueAmount) {
        loadBankCards(dueAmount);
    }

    //请求银行卡
    private void loadBankCards(final double amount) {
        showLoading();
        // Only cards registered for auto-deduct are requested; the amount is carried through the
        // closure to the quota check.
        addRequestV3("request-brankCardInfo", retrofit.create(BorrowerInfoService.class).requestBankcardInfo("AUTO_DEDUCT"), new Consumer() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                handleBankCards((ContentWrapper<List<BankCardsInfoEntity>>) o);
            }


            public void handleBankCards(@NonNull ContentWrapper<List<BankCardsInfoEntity>> res) throws Exception {
                hideLoading();
                List<BankCardsInfoEntity> data = res.getContent();
                // A null or empty card list ends the flow with the not_bank_card message.
                if (null == data || data.size() == 0) {
                    getRealActivity().showMessage(getString(R.string.not_bank_card));
                } else {
                    for (BankCardsInfoEntity entity : data) {
                        String verify = entity.getVerify();
                        // The first card with either verified status is used; if none qualifies,
                        // the flow stops silently after hiding the loading indicator.
                        if ("VERIFIED_BIND_3PARTY".equals(verify) || "VERIFIED".equals(verify)) {
                            //卡名字和机构名字
                            String cardName = entity.getBankName();
                            String cardFrom = entity.getFinancialInstitution();
                            // The institution name is the key for the quota lookup; the bank name
                            // is only used in the dialog text.
                            checkBankQuota(amount, cardName, cardFrom);
                            break;
                        }
                    }
                }
            }

        });
    }

    /**
     * 检验银行卡单笔限额
     *
     * @param amount     金额
     * @param cardName   卡名字
     * @param cardFrom   机构名字
     */
    private void checkBankQuota(final double amount, final String cardName, String cardFrom) {
        showLoading();
        addRequestV3("get-bankQuota", retrofit.create(RepaymentService.class).getBankQuota(cardFrom), new Consumer() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                handleBankQuota((ContentWrapper<BankQuotaEntity>) o);
            }




            public void handleBankQuota(@NonNull ContentWrapper<BankQuotaEntity> res) throws Exception {
                hideLoading();
                BankQuotaEntity quota = res.getContent();
                // A missing quota ends the flow without any message.
                if (quota == null) return;
                double singleTransactionMaxAmount = quota.getSingleTransactionMaxAmount();
                if (singleTransactionMaxAmount < amount) {
                    // 单笔限额小于应还金额 ， 显示弹窗 提示当前单笔限额、应分布还款次数、应还金额及应分几笔及本次还款金额
                    transactionAmount = singleTransactionMaxAmount;
                    double remainingAmount = amount - singleTransactionMaxAmount;
                    // Rounds up: a due amount of 2500 with a limit of 1000 gives 2, plus 1 for the
                    // remainder, so 3 payments. remainingAmount is 1500, the total left after this
                    // one payment.
                    int repayCount = (int) (amount / singleTransactionMaxAmount);
                    if (amount % singleTransactionMaxAmount != 0) {
                        repayCount += 1;
                    }

                    // HTML markup, highlighting the limit, payment count, this payment and the
                    // remainder in red, passed to showConfirmDialog.
                    String message = "1." + cardName + "当前单笔交易限额<font color=\"red\">" + Formatter.formatMoney(singleTransactionMaxAmount)
                            + "</font>元，还款将分为<font color=\"red\">" + repayCount + "</font>笔<br/><br/>" + " 2.本次还款<font color=\"red\">" +
                            Formatter.formatMoney(singleTransactionMaxAmount) + "</font>元，剩余应还金额" + "<font color=\"red\">" + Formatter.formatMoney(remainingAmount) +
                            "</font>元<br/><br/>" + " 3.请注意还款金额，以免造成逾期，谢谢配合！";
                    getRealActivity().showConfirmDialog(message, getString(R.string.wd_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            // The payment starts only when the user confirms; dismissing the
                            // dialog another way starts nothing.
                            recharge(transactionAmount);
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Within the limit the whole due amount is paid at once, with no dialog.
                    transactionAmount = amount;
                    recharge(transactionAmount);
                }
            }
        });
    }

    //充值
    private void recharge(double transactionAmount) {
        // The router request depends on the app context and base URL being set up, so these run
        // before routing.
        AppContext.init(getContext());
        UrlBuilder.setBaseUrl(URLChooser.getBaseUrl());
        // Set before rechargeRequest so that a result posted back already finds the flag set.
        paying = true;
        Router.routerUri().rechargeRequest(transactionAmount, 0, 0, loanId, "CURRENT_REPAYMENT");
    }
}
