/*
 * Shows the amount breakdown for one loan, either a full early payoff or the current installment,
 * and starts repayment from its button. open() packs the loan id, plan indexes and a type string
 * into the intent that init() reads back. That type decides which detail request runs and which
 * repayType is sent. Each detail load stores dueAmount, which the button handler reads later: a
 * positive value starts a request chain (auto-deduct card lookup, then the bank's
 * single-transaction limit, then a routed recharge), possibly capped after a confirm dialog.
 * Payment results come back as Otto bus events between init() and onDestroy().
 */
package com.welronix.bpo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.router.Router;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.URLChooser;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.PaymentService;
import com.welronix.bpo.service.RepaymentService;
import com.welronix.bpo.service.bankcard.BankCardsInfoEntity;
import com.welronix.bpo.service.repayment.BankQuotaEntity;
import com.welronix.bpo.service.repayment.RepaymentEntity;
import com.welronix.bpo.service.repayment.SettlementEntity;
import com.welronix.bpo.ui.drpay.PaymentUtil;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;
import com.squareup.otto.Subscribe;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoanDetailInfoFragment extends BaseFragment {

    /**
     * Defaults to 0 when the extra is absent. It is sent as the loan identifier in the detail
     * request, in the settlement post and in the recharge call.
     */
    private long loanId;
    private int[] planIndexs;
    /**
     * Selects the mode in init(): "settlement", "repayment" or "singleRepayment". Any other value,
     * including null, skips both branches, so nothing loads and the button gets no listener.
     */
    public String loanType;

    @Res
    private TextView tvTitle;
    @Res
    private TextView tvAmount;
    @Res
    private TextView tvPeriod;
    @Res
    private TextView tvOverdueDays;
    @Res
    private View viewLine;

    @Res
    private TextView tvPrncpAccr;
    @Res
    private TextView tvTotalInterest;
    @Res
    private TextView tvTotalManagmentFee;
    @Res
    private TextView tvTotalOtherFee;
    @Res
    private TextView tvTotalFeeAccr;

    @Res
    private Button btnRepayment;

    private PaymentService paymentService;

    private String paymentRef;
    /**
     * Fixed per mode in init(), as EARLY_PAY_OFF or CURRENT_REPAYMENT, and forwarded unchanged by
     * rechargeRequest().
     */
    private String repayType;
    /**
     * Amount of the last recharge started, which may be the capped single-transaction limit rather
     * than the full due amount. It is handed to PaymentUtil when a result event arrives.
     */
    private double paymentAmount = 0;
    
    /**
     * 应还实际金额
     */
    private double dueAmount = -1;
    
    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_loan_detail_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // Keys must match the ones open() writes.
        loanId = getActivity().getIntent().getLongExtra("loanId", 0L);
        planIndexs = getActivity().getIntent().getIntArrayExtra("planIndexs");
        loanType = getActivity().getIntent().getStringExtra("loantype");

        // Registered before any request starts so that payment result events reach
        // paymentsObserver(); paired with the unregister in onDestroy().
        OttoBus.register(this);

        if ("settlement".equals(loanType)) {//结清
            tvTitle.setText(R.string.loanDetailInfo_outstandingAmount);
            tvPeriod.setVisibility(View.INVISIBLE);
            loadSettlement();
            repayType = "EARLY_PAY_OFF";
            btnRepayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dueAmount starts at -1, so a tap before the load finishes falls through to
                    // postSettlement(). A zero or negative amount from the server does the same.
                    if (dueAmount > 0) {
                    	checkBankCardAndRecharge(dueAmount);
                    } else {
                    	postSettlement();
                    }
                }
            });
        } else if ("repayment".equals(loanType) ||
                "singleRepayment".equals(loanType)) {
            tvTitle.setText(R.string.loanDetailInfo_currentAmount);
            tvPeriod.setVisibility(View.VISIBLE);
            loadRepayment();
            repayType = "CURRENT_REPAYMENT";
            btnRepayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here a non-positive amount, including the initial -1 before loading
                    // finishes, only shows a message and posts nothing.
                    if (dueAmount > 0) {
                    	checkBankCardAndRecharge(dueAmount);
                    } else {
                        getRealActivity().showMessage(getResources().getString(R.string.wd_withdrawing));
                    }
                }
            });
            
        }

        paymentService = retrofit.create(PaymentService.class);
    }

    /**
     * Only the exact string "repayment" gets the repayment title; "singleRepayment" and
     * "settlement" both get the move-up title.
     */
    public static void open(Context context, long loanId, int[] planIndexs, String loantype) {
        Intent intent = new Intent(context, BlankActivity.class);
        intent.putExtra("layoutId", R.layout.activity_loan_detail_info);
        if ("repayment".equals(loantype)) {
            intent.putExtra("title", context.getString(R.string.loanDetailInfo_title_repayment));
        } else {
            intent.putExtra("title", context.getString(R.string.loanDetailInfo_title_moveup));
        }
        intent.putExtra("loantype", loantype);
        intent.putExtra("loanId", loanId);
        intent.putExtra("planIndexs", planIndexs);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy() so the bus stops delivering to a fragment that is
        // being torn down.
        OttoBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void paymentsObserver(Intent intentObj) {
        // paymentAmount is the value last passed to rechargeRequest(), so the result is handled
        // with the charged, possibly capped, amount.
        PaymentUtil.handlePayResult(intentObj, getActivity(), paymentAmount, paymentRef);
    }
    
    private void loadSettlement() {
        // The callback calls hideLoading() before its null check, so an empty response still
        // clears the spinner.
        showLoading();
        addRequestV3("get-settlement", retrofit.create(RepaymentService.class).getSettlement(loanId), new Consumer<ContentWrapper<SettlementEntity>>() {
            @Override
            public void accept(@NonNull ContentWrapper<SettlementEntity>  wrapper) throws Exception {
                EventUtils.trackEvent(getActivity(), EventUtils.SETTLEMENT_DETAIL_LOADED);
                hideLoading();
                SettlementEntity settlementEntity = wrapper.getContent();
                if (settlementEntity != null) {
                	
                	// Saved for the click handler.
                	dueAmount = settlementEntity.getDueAmount();
                	
                    // A negative paymentDays means overdue, and its absolute value is the day
                    // count shown: -3 shows 3. The fee row's parent container is shown only in
                    // that case and hidden for zero or positive days.
                    if (settlementEntity.getPaymentDays() < 0) {
                        viewLine.setVisibility(View.GONE);
                        tvOverdueDays.setVisibility(View.VISIBLE);
                        tvOverdueDays.setText(getString(R.string.loanDetailInfo_delayDesc, Math.abs(settlementEntity.getPaymentDays())));
                        ((View) tvTotalFeeAccr.getParent()).setVisibility(View.VISIBLE);
                        // Overdue fee is interest balance plus late fee, e.g. 12.5 + 30 = 42.5.
                        double overdueFee=settlementEntity.getIntBal()+settlementEntity.getLateFee();
                        tvTotalFeeAccr.setText(Formatter.formatMoney(overdueFee));
                    } else {
                        viewLine.setVisibility(View.VISIBLE);
                        tvOverdueDays.setVisibility(View.GONE);
                        ((View) tvTotalFeeAccr.getParent()).setVisibility(View.GONE);
                    }

                    tvAmount.setText(Formatter.formatMoney(settlementEntity.getTotalAmountToPay()));
                    tvPrncpAccr.setText(Formatter.formatMoney(settlementEntity.getOutPrincipal()));
                    tvTotalInterest.setText(Formatter.formatMoney(settlementEntity.getAccrueInterest()));
                    tvTotalManagmentFee.setText(Formatter.formatMoney(settlementEntity.getMonthlyManageFee()));

                    // Other fees sum four parts, e.g. penalty 10 + operation 5 + refundable risk
                    // 2, then + collection 3 gives 20.
                    double otherFee=settlementEntity.getPenaltyFee()+settlementEntity.getOperationFee()+settlementEntity.getRefundableRiskFee();
                    double totalOtherFee=otherFee+settlementEntity.getCollectionFee();
                    tvTotalOtherFee.setText(Formatter.formatMoney(totalOtherFee));
                }
            }
        });
    }

    private void loadRepayment() {
        showLoading();
        addRequestV3("get-repayment", retrofit.create(RepaymentService.class).getRepayment(loanId), new Consumer<ContentWrapper<RepaymentEntity>>() {
            @Override
            public void accept(@NonNull ContentWrapper<RepaymentEntity>  wrapper) throws Exception {
            	
            	// Only the analytics event differs by mode; both modes share this request and
            	// these views.
            	if ("singleRepayment".equals(loanType)) {
                    EventUtils.trackEvent(getActivity(), EventUtils.SINGLE_REPAYMENT_DETAIL_LOADED);
                } else {
                	EventUtils.trackEvent(getActivity(), EventUtils.REPAYMENT_DETAIL_LOADED);
                }
            	
                hideLoading();
                RepaymentEntity repaymentEntity = wrapper.getContent();
                if (repaymentEntity != null) {
                	
                	// Saved for the click handler.
                	dueAmount = repaymentEntity.getDueAmount();
                	
                    if (repaymentEntity.getPaymentDays() < 0) {
                        viewLine.setVisibility(View.GONE);
                        tvOverdueDays.setVisibility(View.VISIBLE);
                        tvOverdueDays.setText(getString(R.string.loanDetailInfo_delayDesc, Math.abs(repaymentEntity.getPaymentDays())));
                        ((View) tvTotalFeeAccr.getParent()).setVisibility(View.VISIBLE);
                        // Unlike the settlement path, the overdue fee comes straight from the
                        // server's totalFeeAccr instead of being summed here.
                        tvTotalFeeAccr.setText(Formatter.formatMoney(repaymentEntity.getTotalFeeAccr()));
                    } else {
                        viewLine.setVisibility(View.VISIBLE);
                        tvOverdueDays.setVisibility(View.GONE);
                        ((View) tvTotalFeeAccr.getParent()).setVisibility(View.GONE);
                    }
                    tvAmount.setText(Formatter.formatMoney(repaymentEntity.getTotalAmt()));
                    tvPrncpAccr.setText(Formatter.formatMoney(repaymentEntity.getPrncpAccr()));
                    tvTotalInterest.setText(Formatter.formatMoney(repaymentEntity.getTotalInterest()));
                    tvTotalManagmentFee.setText(Formatter.formatMoney(repaymentEntity.getTotalManagmentFee()));
                    tvTotalOtherFee.setText(Formatter.formatMoney(repaymentEntity.getTotalOtherFee()));
                }
            }
        });
    }

    /**
     * Reached only from the settlement button when dueAmount is not positive. The response content
     * is ignored and the same message as the repayment zero-amount case is shown.
     */
    private void postSettlement() {
        showLoading();
        Map<String, Object> params = new HashMap();
        params.put("loanId", loanId);
     	addRequestV3("post-settlement", retrofit.create(RepaymentService.class).postSettlement(params), new Consumer<ContentWrapper<SettlementEntity>>() {
            @Override
            public void accept(@NonNull ContentWrapper<SettlementEntity>  wrapper) throws Exception {
                hideLoading();
                getRealActivity().showMessage(getResources().getString(R.string.wd_withdrawing));
            }
        });
    }

    /**
     * Entry point of the charge chain; the amount passes unchanged into queryAutoDeductCard() and
     * then checkBankQuota().
     */
    private void checkBankCardAndRecharge(final double amount) {
    	queryAutoDeductCard(amount);
	}

    private void queryAutoDeductCard(final double amount) {
        showLoading();
        addRequestV3("request-brankCardInfo", retrofit.create(BorrowerInfoService.class).requestBankcardInfo("AUTO_DEDUCT"), new Consumer<ContentWrapper<List<BankCardsInfoEntity>>>() {
            @Override
            public void accept(ContentWrapper<List<BankCardsInfoEntity>> wrapper) throws Exception {
                hideLoading();
                List<BankCardsInfoEntity> listEntity = wrapper.getContent();
                // A null or empty card list ends the chain here with a message.
                if (listEntity == null || listEntity.size() == 0) {
                    getRealActivity().showMessage(getString(R.string.not_bank_card));
                    return;
                }
                // 使用第一张已验证的自动扣款卡
                for (BankCardsInfoEntity entity : listEntity) {
                    // Picks the first card whose verify status is one of the two verified values.
                    // If none matches, the loop ends with loading hidden and no message, so the
                    // tap has no visible effect.
                    if ("VERIFIED_BIND_3PARTY".equals(entity.getVerify())
                            || "VERIFIED".equals(entity.getVerify())) {
                        String bankName = entity.getBankName();
                        String financialInstitution = entity.getFinancialInstitution();
                        // The financial institution is the quota lookup key; the bank name is only
                        // used in the dialog text.
                        checkBankQuota(amount, bankName, financialInstitution);
                        return;
                    }
                }
            }
        });
	}

	/**
     * 查询银行还款限额
     * @param bankAbbr
     */
    private void checkBankQuota(final double amount, String bankName, String bankAbbr) {
    	showLoading();
    	addRequestV3("get-bankQuota", retrofit.create(RepaymentService.class).getBankQuota(bankAbbr), new Consumer<ContentWrapper<BankQuotaEntity>>() {
            @Override
            public void accept(@NonNull ContentWrapper<BankQuotaEntity>  wrapper) throws Exception {
            	
            	hideLoading();
            	
            	BankQuotaEntity entity = wrapper.getContent();
            	// Null quota content ends the chain silently.
            	if (entity == null) return;
                final double singleTransactionMaxAmount = entity.getSingleTransactionMaxAmount();
                // The comparison is strict, so a limit equal to the amount takes the else branch
                // and charges everything at once.
                if (singleTransactionMaxAmount < amount) {
                	// The dialog's confirm handler charges the capped value, not the full amount.
                	
                	double remain = amount - singleTransactionMaxAmount;
                	// Transaction count is the ceiling of amount / limit. For amount 2500 and
                	// limit 1000 the division gives 2, and the nonzero remainder 500 raises it to
                	// 3, while remain is 1500.
                	int remainTimes = (int) (amount / singleTransactionMaxAmount);
                	if (amount % singleTransactionMaxAmount != 0) {
                		remainTimes++;
                	}
                	
                	// HTML-marked text stating the limit, the number of transactions and what
                	// remains after this payment.
                	String tips = "1." + bankName + "当前单笔交易限额" + "<font color=\"red\">" + Formatter.formatMoney(singleTransactionMaxAmount) + "</font>元，还款将分为<font color=\"red\">" + remainTimes + "</font>笔<br/><br/>"
                			+ " 2." + "本次还款<font color=\"red\">" + Formatter.formatMoney(singleTransactionMaxAmount) + "</font>元，剩余应还金额<font color=\"red\">" + Formatter.formatMoney(remain) + "</font>元<br/><br/>"
                			+ " 3.请注意还款金额，以免造成逾期，谢谢配合！";
                		    	
                	// 提示用户单笔交易限额/剩余未还金额/交易笔数 对话框
                	getRealActivity().showConfirmDialog(tips, getString(R.string.wd_confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the confirm button charges. dueAmount is not reduced here, so
							// it still holds the full amount afterwards.
							rechargeRequest(singleTransactionMaxAmount);
							dialog.dismiss();
						}
					});
                	
                } else {
                	// Callers pass dueAmount in, so this keeps the same value; rechargeRequest()
                	// then charges it in full.
                	dueAmount = amount;
                	rechargeRequest(dueAmount);
                }
            }
        });
    	
    }
    
    /**
     * 还款：
     * 1、loanId  借款ID
						2、amount  还款金额
						3、repayType 还款类型：
							"EARLY_PAY_OFF",//提前结清
							"CURRENT_REPAYMENT"//当期还款
     * @param amount
     */
    private void rechargeRequest(final double amount) {
    	// Sets the shared context and base URL before the routed call. paymentAmount is recorded
    	// before routing so a later result event is handled with this exact amount.
    	AppContext.setContext(getContext());
        UrlBuilder.setBaseUrl(URLChooser.getBaseUrl());
        paymentAmount = amount;
        Router.routerUri().rechargeRequest(amount, 0, 0, loanId, repayType);
    }
}
