/*
 * Shows one loan's repayment progress. Init fetches the product catalogue, and then the loan
 * detail whether that fetch succeeds or fails. The detail fills the header texts and a vertical
 * timeline of period rows, each with a line above, a dot and a line below. A row's repay button
 * chains three requests: the due amount, then a verified bank card, then that bank's
 * per-transaction limit. It then starts a recharge through Router. The paying and pendingAmount
 * fields carry that payment until the Otto bus delivers its result Intent to paymentsObserver.
 */
package com.welronix.bpo.ui.loan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.router.Router;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.ImageLoader;
import com.welronix.bpo.common.MappingUtil;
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

/**
 * 借款进度B
 */

public class LoanDetailBFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Timeline container; addRepaymentItemView appends one inflated row per period, in the order
     * they are drawn.
     */
    @Res
    private LinearLayout layoutProgress;
    private String loanStatus;
    /**
     * Period number starting at 1, compared against zero-based row indexes as currentPeriodNumber
     * - 1 (3 marks index 2 as current).
     */
    private int currentPeriodNumber;
    /**
     * Stays null when the catalogue request fails, so the detail then shows no product name or
     * icon.
     */
    private List<ShuoJieProductEntity> products;
    /**
     * Kept from the loan detail for PaymentUtil.handlePayResult when the payment result arrives.
     */
    private String productCode;
    @Res
    private TextView tvLoanName, tvDate, tvRule, tvOutstandingAmount, tvSettlementBtn;
    private long loanId;
    /**
     * Resolved once in init; transparent hides the line above the first row and below the last
     * one.
     */
    private int colorTransparent, colorPaid, colorPending;
    /**
     * Built for the site host and used only for the product catalogue; loan, card, quota and
     * repayment requests go through the inherited retrofit.
     */
    private Retrofit apiClient = DRApplication.createRetrofit(Constants.HOST.getSiteHost());
    private PaymentService paymentService;
    /**
     * Amount of the recharge actually started: the full due amount, or only the bank's
     * single-transaction maximum when the due amount exceeds it.
     */
    private double pendingAmount;
    private long startTime = System.currentTimeMillis();
    /**
     * Dot drawables: the first for paid rows, the second for pending ones.
     */
    private
    @DrawableRes
    int dotPaidRes = R.drawable.shape_c0_dot_4dp, dotPendingRes = R.drawable.shape_c15_dot_4dp;
    private double outstandingAmount;
    /**
     * True only between startRecharge and the first payment event this fragment handles.
     */
    private boolean paying;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_loan_detail_b;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Falls back to -1 when the launching Intent has no loanId extra; the detail request is
        // then made for loan -1.
        loanId = getActivity().getIntent().getLongExtra("loanId", -1);
        // Colours must be set before loadProducts, because rendering after the detail arrives
        // reads them.
        colorTransparent = ContextCompat.getColor(getContext(), android.R.color.transparent);
        colorPaid = ContextCompat.getColor(getContext(), R.color.bC0);
        colorPending = ContextCompat.getColor(getContext(), R.color.bC15);
        paymentService = retrofit.create(PaymentService.class);
        // The settlement button is wired here; the per-row buttons are wired as rows are inflated.
        tvSettlementBtn.setOnClickListener(view -> onSettlementClick(view));
        loadProducts();
        OttoBus.register(this);
    }

    private void onSettlementClick(View view) {
        EventUtils.trackEvent(getActivity(), EventUtils.loanintrosAheadClick);
        // Opens the detail screen in settlement mode with a one-element index array holding 0.
        LoanDetailInfoFragment.open(getContext(), loanId, new int[1], "settlement");
    }

    @Override
    public void onApiFailed(Object tag, String message, ContentWrapper<?> content) {
        // A failed catalogue request only loses the icon and name, so it still continues to the
        // loan detail; any other tag goes to the base failure handling.
        if ("shuojie-products".equals(tag)) {
            //获取不到图标和名称无影响
            loadLoanDetail();
        } else {
            Log.i("tag:", tag.toString());
            Log.i("errMsg:", message);
            super.onApiFailed(tag, message, content);
        }
    }

    private void loadProducts() {
        showLoading();
        // The tag must match the string checked in onApiFailed for the fallback to work.
        addRequestV3("shuojie-products", apiClient.create(CMSService.class).getWelroNixProducts(), contentWrapper -> onProductsLoaded(contentWrapper));
    }

    private void onProductsLoaded(@NonNull ContentWrapper<List<ShuoJieProductEntity>> contentWrapper) throws Exception {
        // Loading is hidden here and shown again at once by loadLoanDetail, keeping show and hide
        // calls paired per request.
        hideLoading();
        this.products = contentWrapper.getContent();

        loadLoanDetail();
    }

    private void loadLoanDetail() {
        showLoading();
        addRequestV3("borrow-accounts/self/loans/" + loanId, retrofit.create(RepaymentService.class).getLoanDetail(loanId), contentWrapper -> onLoanDetailLoaded(contentWrapper));
    }

    /**
     * Rows are built as the kept payment details (one per settled or reported period) followed by
     * payment plans from actualIndex onward. They are then drawn with colours chosen by how many
     * rows come from details. A null content leaves the screen unchanged.
     */
    private void onLoanDetailLoaded(@NonNull ContentWrapper<LoanDetailEntity> contentWrapper) throws Exception {
        hideLoading();
        LoanDetailEntity loanDetailEntity = contentWrapper.getContent();
        if (loanDetailEntity != null) {
            loanStatus = loanDetailEntity.getLoanStatus();

            currentPeriodNumber = loanDetailEntity.getCurrentPeriodNumber();
            productCode = loanDetailEntity.getProductCode();

            //加载产品信息
            String iconUrl = null;
            String name = null;
            // The first product whose code equals the loan's product code supplies name and icon;
            // with no match, name stays null and the name text is cleared.
            if (products != null && !TextUtils.isEmpty(productCode)) {
                for (ShuoJieProductEntity product : products) {
                    //code匹配
                    if (loanDetailEntity.getProductCode().equals(product.getCode())) {
                        //获取图标&名称
                        name = product.getName();
                        iconUrl = product.getIcon();
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(iconUrl)) {
                // The icon loads asynchronously and is attached later by showProductIcon.
                ImageLoader.loadBitmap(getContext(), iconUrl, bitmap -> showProductIcon(bitmap));
            }
            tvLoanName.setText(name);
            tvDate.setText(getString(R.string.loanDetailA_date, Formatter.formatYearMonthDay(loanDetailEntity.getStartDate())));
            tvRule.setText(getString(R.string.loanDetailA_rule, Formatter.formatMoney(loanDetailEntity.getApprovedAmount()),
                    loanDetailEntity.getTotalPeriodNumber()));
            tvOutstandingAmount.setText(Formatter.formatMoney(loanDetailEntity.getOutstandingAmount()));
            outstandingAmount = loanDetailEntity.getOutstandingAmount();
            List<LoanDetailEntity.PaymentPlan> paymentPlans = loanDetailEntity.getPaymentPlans();
            // With no payment plans, no timeline row is drawn, even if details exist.
            if (paymentPlans != null) {
                List<LoanDetailEntity.PaymentDetail> paymentDetails = loanDetailEntity.getPaymentDetails();

                List<RepaymentItem> repaymentItems = new ArrayList<>();
                //实际分期索引
                int actualIndex = 0;
                // Removing the last detail mutates the entity's list; actualIndex then counts kept
                // details, so the plan loop starts at the plan with that index.
                if (paymentDetails != null && paymentDetails.size() > 0) {
                    //去掉最后一条还款明细
                    paymentDetails.remove(paymentDetails.size() - 1);
                    actualIndex = paymentDetails.size();
                    //自定义repaymentItems
                    buildRepaymentItems(repaymentItems, paymentDetails);
                }
                //目前单页展示合计
                int pageTotal = repaymentItems.size() + paymentPlans.size() - actualIndex;

                //画还款进度图
                for (int i = actualIndex; i < paymentPlans.size(); i++) {
                    LoanDetailEntity.PaymentPlan paymentPlan = paymentPlans.get(i);

                    RepaymentItem repaymentItem = new RepaymentItem();
                    // A null status makes addRepaymentItemView use the default status label;
                    // periodIndex and displayIndex stay 0 for plan rows.
                    repaymentItem.statusText = null;
                    if (i == currentPeriodNumber - 1) {
                        repaymentItem.isCurrent = true;
                    } else if (i < currentPeriodNumber - 1) {
                        repaymentItem.isPaid = true;
                    }
                    repaymentItem.title = getString(R.string.loanDetailB_paymentIndex, paymentPlan.getPeriodIndex(), Formatter.formatMonthDay(paymentPlan.getDueD()));
                    repaymentItem.amount = paymentPlan.getTotalAmount();
                    repaymentItem.tag = 0;
                    repaymentItems.add(repaymentItem);
                }

                // Branches on how many rows are settled details: none, one, some or all.
                if (pageTotal == 0) {
                    //无还款项

                } else if (actualIndex == 0) {
                    //item1
                    addRepaymentItemView(repaymentItems.get(0), colorTransparent, dotPendingRes, pageTotal == 1 ? colorTransparent : colorPending);

                    // Middle rows are indexes 1 to pageTotal-2; with pageTotal 2 the loop runs
                    // zero times.
                    for (int i = 1; i < pageTotal - 1; i++) {
                        //中间项
                        RepaymentItem repaymentItem = repaymentItems.get(i);
                        addRepaymentItemView(repaymentItem, colorPending, dotPendingRes, colorPending);
                    }

                    //last
                    if (pageTotal > 1) {
                        addRepaymentItemView(repaymentItems.get(pageTotal - 1), colorPending, dotPendingRes, colorTransparent);
                    }
                } else if (actualIndex == 1) {

                    // One settled row and one plan gives pageTotal 1: a lone paid dot with no
                    // lines.
                    if (actualIndex == pageTotal) {
                        //只有1期，且已还款
                        addRepaymentItemView(repaymentItems.get(0), colorTransparent, dotPaidRes, colorTransparent);
                    } else {
                        //item1
                        addRepaymentItemView(repaymentItems.get(0), colorTransparent, dotPaidRes, colorPending);

                        for (int i = 1; i < pageTotal - 1; i++) {
                            //中间项
                            RepaymentItem repaymentItem = repaymentItems.get(i);
                            addRepaymentItemView(repaymentItem, colorPending, dotPendingRes, colorPending);
                        }

                        //last
                        addRepaymentItemView(repaymentItems.get(pageTotal - 1), colorPending, dotPendingRes, colorTransparent);
                    }

                } else if (actualIndex < pageTotal) {
                    //部分已还款
                    //item1
                    addRepaymentItemView(repaymentItems.get(0), colorTransparent, dotPaidRes, colorPaid);

                    for (int i = 1; i < actualIndex - 1; i++) {
                        //中间项
                        RepaymentItem repaymentItem = repaymentItems.get(i);
                        addRepaymentItemView(repaymentItem, colorPaid, dotPaidRes, colorPaid);
                    }
                    // The last paid row's bottom line takes the pending colour so the line changes
                    // colour where pending rows begin.
                    addRepaymentItemView(repaymentItems.get(actualIndex - 1), colorPaid, dotPaidRes, colorPending);

                    for (int i = actualIndex; i < pageTotal - 1; i++) {
                        //中间项
                        RepaymentItem repaymentItem = repaymentItems.get(i);
                        addRepaymentItemView(repaymentItem, colorPending, dotPendingRes, colorPending);
                    }

                    //last
                    addRepaymentItemView(repaymentItems.get(pageTotal - 1), colorPending, dotPendingRes, colorTransparent);
                } else {
                    //全部已还款

                    //第1期，已点亮
                    addRepaymentItemView(repaymentItems.get(0), colorTransparent, dotPaidRes, colorPaid);

                    for (int i = 1; i < actualIndex - 1; i++) {
                        //中间项
                        RepaymentItem repaymentItem = repaymentItems.get(i);
                        addRepaymentItemView(repaymentItem, colorPaid, dotPaidRes, colorPaid);
                    }

                    //actualIndex-1已点亮
                    addRepaymentItemView(repaymentItems.get(actualIndex - 1), colorPaid, dotPaidRes, colorTransparent);
                }

            }

        }
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so setBounds scales the bitmap to a
     * smallIconSize square; without it the icon would not be drawn.
     */
    private void showProductIcon(Bitmap bitmap) {
        //set icon
        Drawable leftDrawable = new BitmapDrawable(getResources(), bitmap);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.smallIconSize);
        leftDrawable.setBounds(0, 0, iconSize, iconSize);
        tvLoanName.setCompoundDrawables(leftDrawable, null, null, null);
    }

    /**
     * topLineColor paints the segment above the dot and lineColor the one below; together with the
     * dot they let consecutive rows form one continuous line.
     */
    private void addRepaymentItemView(RepaymentItem repaymentItem, int topLineColor, @DrawableRes int dotDrawable, int lineColor) {
        //view
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_loan_detail_b, null);
        TextView tvTitle = (TextView) findView(itemView, R.id.tvTime);
        TextView tvAmount = (TextView) findView(itemView, R.id.tvAmount);
        TextView tvRepayment = (TextView) findView(itemView, R.id.tvRepayment);
        TextView tvDesc = (TextView) findView(itemView, R.id.tvDesc);
        TextView tvDetail = (TextView) findView(itemView, R.id.tvDetail);

        tvTitle.setText(repaymentItem.title);//自定义文字

        //金额
        if (!repaymentItem.isPaid && !repaymentItem.isCurrent) {
            String amountText = Formatter.formatMoney(repaymentItem.amount);
            tvAmount.setText(amountText);
        } else {
            //已还或当期金额
            String amountText = Formatter.formatMoney(repaymentItem.amount);
            tvAmount.setTextSize(20);
            tvAmount.setTextColor(Color.BLACK);
            tvAmount.setText(amountText);
        }

        // The default label is written back into the item, so it stays on the item once drawn.
        if (TextUtils.isEmpty(repaymentItem.statusText)) {
            //默认状态文字
            repaymentItem.statusText = getString(R.string.repayment_S18);
        }

        // A current row shows the repay and detail buttons instead of its status, unless its label
        // is the closed-paid label.
        if (repaymentItem.isCurrent && !repaymentItem.statusText.equals(getString(R.string.repayment_S17_CLOSED_PAID))) {
            //当期：待还款
            tvDesc.setVisibility(View.GONE);
            tvRepayment.setVisibility(View.VISIBLE);
            tvDetail.setVisibility(View.VISIBLE);
        } else {
            //非当期或当期已还清
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(repaymentItem.statusText);
            tvRepayment.setVisibility(View.GONE);
            tvDetail.setVisibility(View.GONE);
        }

        //“还款”按钮点击事件
        tvRepayment.setTag(repaymentItem);
        // Both buttons are handled by this fragment's onClick, which tells them apart by view id.
        tvRepayment.setOnClickListener(this);
        tvDetail.setOnClickListener(this);

        if (repaymentItem.periodIndex == repaymentItem.displayIndex) {
            int[] indexes = new int[1];
            indexes[0] = repaymentItem.periodIndex;
        } else {
            int[] indexes = {repaymentItem.periodIndex, repaymentItem.displayIndex};
        }

        View viewTop = findView(itemView, R.id.viewLTop);
        ImageView imgDot = (ImageView) findView(itemView, R.id.imgDot);
        View viewBottom = findView(itemView, R.id.viewLBottom);

        viewTop.setBackgroundColor(topLineColor);
        imgDot.setImageResource(dotDrawable);
        viewBottom.setBackgroundColor(lineColor);

        layoutProgress.addView(itemView);

    }

    @Override
    public void onClick(View view) {
        // Repay starts the due-amount, bank card, quota and recharge chain; detail opens the
        // detail screen in single-repayment mode.
        if (view.getId() == R.id.tvRepayment) {
            EventUtils.trackEvent(getActivity(), EventUtils.loanintrosRepayClick);
            requestRepayment();
        } else if (view.getId() == R.id.tvDetail) {
            EventUtils.trackEvent(getActivity(), EventUtils.loanintrosSingleintroClick);
            LoanDetailInfoFragment.open(getContext(), loanId, new int[1], "singleRepayment");
        }
    }

    private void onRepaymentAmount(double amount) {
        requestBankCards(amount);
    }

    /**
     * The request is made for the whole loan, not for the tapped row.
     */
    private void requestRepayment() {
        showLoading();
        addRequestV3("get-repayment", retrofit.create(RepaymentService.class).getRepayment(loanId),
                new Consumer() {
                    @Override
                    public void accept(@NonNull Object contentWrapper) throws Exception {
                        onRepaymentLoaded((ContentWrapper<RepaymentEntity>) contentWrapper);
                    }

                    public void onRepaymentLoaded(@NonNull final ContentWrapper<RepaymentEntity> contentWrapper) throws Exception {
                        hideLoading();
                        RepaymentEntity content = contentWrapper.getContent();
                        if (content != null) {
                            // Only a positive due amount continues to card lookup; zero or
                            // negative shows the withdrawing message; null content only hides
                            // loading.
                            if (content.getDueAmount() > 0) {
                                onRepaymentAmount(content.getDueAmount());
                            } else {
                                //提现中……
                                getRealActivity().showMessage(getResources().getString(R.string.wd_withdrawing));
                            }
                        }
                    }
                });
    }

    private void requestBankCards(double dueAmount) {
        showLoading();
        // Asks for cards under the AUTO_DEDUCT type.
        addRequestV3("request-brankCardInfo", retrofit.create(BorrowerInfoService.class).requestBankcardInfo("AUTO_DEDUCT"),
                new Consumer() {
                    @Override
                    public void accept(@NonNull Object contentWrapper) throws Exception {
                        onBankCardsLoaded((ContentWrapper<List<BankCardsInfoEntity>>) contentWrapper);
                    }


                    public void onBankCardsLoaded(@NonNull final ContentWrapper<List<BankCardsInfoEntity>> contentWrapper) throws Exception {
                        hideLoading();
                        List<BankCardsInfoEntity> content = contentWrapper.getContent();
                        if (content != null && content.size() != 0) {
                            // Cards are checked in list order, and the first with verify status
                            // VERIFIED_BIND_3PARTY or VERIFIED is used. If the list is non-empty
                            // but none matches, the chain ends after hiding loading, with no
                            // message.
                            for (BankCardsInfoEntity entity : content) {
                                //取第一张已验证的银行卡
                                if ("VERIFIED_BIND_3PARTY".equals(entity.getVerify())
                                        || "VERIFIED".equals(entity.getVerify())) {
                                    String bankName = entity.getBankName();
                                    String bankCode = entity.getFinancialInstitution();
                                    // Bank name goes into the split-payment message; the financial
                                    // institution code selects the quota.
                                    requestBankQuota(dueAmount, bankName, bankCode);
                                    break;
                                }
                            }
                        } else {
                            //无绑定银行卡
                            getRealActivity().showMessage(getString(R.string.not_bank_card));
                        }
                    }

                });
    }

    /**
     * Caps the payment at the bank's single-transaction maximum and asks for confirmation before
     * starting a partial payment.
     */
    private void requestBankQuota(double dueAmount, String bankName, String bankCode) {
        showLoading();
        addRequestV3("get-bankQuota", retrofit.create(RepaymentService.class).getBankQuota(bankCode),
                new Consumer() {
                    @Override
                    public void accept(@NonNull Object contentWrapper) throws Exception {
                        onQuotaLoaded((ContentWrapper<BankQuotaEntity>) contentWrapper);
                    }

                    public void onQuotaLoaded(@NonNull ContentWrapper<BankQuotaEntity> content) throws Exception {
                        hideLoading();
                        BankQuotaEntity entity = content.getContent();
                        if (entity == null) return;
                        double perTransactionAmount = entity.getSingleTransactionMaxAmount();
                        // A maximum equal to the due amount pays in full without a dialog.
                        if (perTransactionAmount < dueAmount) {
                            //超出单笔限额，需要分笔还款
                            pendingAmount = perTransactionAmount;
                            double remainingAmount = dueAmount - perTransactionAmount;
                            // Counts the payments needed, rounding up: due 5000 with a 2000 limit
                            // gives (int)2.5 = 2, and the 1000 remainder makes 3. This payment is
                            // 2000, leaving 3000.
                            int periodNums = (int) (dueAmount / perTransactionAmount);
                            if (dueAmount % perTransactionAmount != 0) {
                                periodNums++;
                            }

                            // Built as HTML, with the limit, payment count and amounts in red.
                            String message = "1." + bankName + "当前单笔交易限额<font color=\"red\">"
                                    + Formatter.formatMoney(perTransactionAmount) + "</font>元，还款将分为<font color=\"red\">" + periodNums + "</font>笔<br/><br/> "
                                    + "2.本次还款<font color=\"red\">" + Formatter.formatMoney(perTransactionAmount) + "</font>元，剩余应还金额<font color=\"red\">"
                                    + Formatter.formatMoney(remainingAmount) + "</font>元<br/><br/> "
                                    + "3.请注意还款金额，以免造成逾期，谢谢配合！";
                            getRealActivity().showConfirmDialog(message, getString(R.string.wd_confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The recharge starts only when the confirm button is
                                            // pressed.
                                            startRecharge(pendingAmount);
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            //直接还款
                            pendingAmount = dueAmount;
                            startRecharge(pendingAmount);
                        }
                    }
                });
    }

    /**
     * Sets the shared context and base URL on the common library, then starts a recharge of
     * dueAmount with two zero amounts, this loan id and the CURRENT_REPAYMENT type.
     */
    private void startRecharge(double dueAmount) {
        AppContext.setContext(getContext());
        UrlBuilder.setBaseUrl(URLChooser.getBaseUrl());

        // Set before routing, so a result event that follows the recharge is accepted by
        // paymentsObserver.
        paying = true;
        Router.routerUri().rechargeRequest(dueAmount, 0.0, 0.0, loanId,
                "CURRENT_REPAYMENT");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in init so the bus stops delivering events to this fragment.
        OttoBus.unregister(this);
        super.onDestroy();
    }

    /**
     * One row per kept payment detail. Its status label comes from MappingUtil, and isPaid is
     * derived from the status code through Constants.RepaymentStatus.
     */
    private void buildRepaymentItems(List<RepaymentItem> repaymentItems, List<LoanDetailEntity.PaymentDetail> dataList) {
        // Rows follow the kept details in order, with the same current-period rule as the plan
        // rows.
        for (int i = 0; i < dataList.size(); i++) {
            //repaymentItem[每期还款]
            RepaymentItem repaymentItem = new RepaymentItem();
            LoanDetailEntity.PaymentDetail paymentDetail = dataList.get(i);
            repaymentItem.title = getString(R.string.loanDetailB_paymentIndex, paymentDetail.getPeriodIndex(), Formatter.formatMonthDay(paymentDetail.getDueD()));
            repaymentItem.statusText = MappingUtil.getRepaymentStatusLabel(paymentDetail.getStatus());
            // The paid flag comes from the status code through Constants.RepaymentStatus, not from
            // the position relative to the current period.
            repaymentItem.isPaid = Constants.RepaymentStatus.isRepaymentOverdue(paymentDetail.getStatus());

            if (i == currentPeriodNumber - 1) {
                repaymentItem.isCurrent = true;
            }
            repaymentItem.amount = paymentDetail.getTotalAmt();

            repaymentItem.periodIndex = paymentDetail.getPeriodIndex();
            // Detail rows show their own period, so both indexes hold the detail's period index.
            repaymentItem.displayIndex = repaymentItem.periodIndex;

            repaymentItems.add(repaymentItem);
        }
    }

    @Subscribe
    public void paymentsObserver(Intent intent) {
        // Only a payment started here: one started from LoanDetailInfo on top is handled there.
        if (!paying) return;
        // Cleared first so any later event, such as one from a payment started on another screen,
        // is ignored.
        paying = false;
        // Passes the amount actually charged, which is the capped part when the payment was split.
        PaymentUtil.handlePayResult(intent, getActivity(), pendingAmount, productCode);
    }

    /**
     * Holds one timeline row; built by buildRepaymentItems or the plan loop, then read by
     * addRepaymentItemView.
     */
    class RepaymentItem {
        String title;
        String statusText;
        boolean isCurrent;//当期
        boolean isPaid;//已还款
        double amount;
        int tag;
        int periodIndex;
        int displayIndex;

        private RepaymentItem() {}
    }

}
