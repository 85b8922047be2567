/*
 * Confirmation step of a withdrawal: shows the amount, term, last repayment date and total
 * repayment handed over by WithDrawDetailActivity, then requires a checked agreement box and a
 * verified bank card before submitting. onResume reloads the bank card list each time, so
 * returning from the card binding screen updates bankCardBound. submitWithdraw sends the amount,
 * maturity value, payment method and product code, and on success opens the loans screen.
 */
package com.welronix.bpo.ui.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.ToastUtil;
import com.solmero.android.widgets.text.CustomLinkMovementMethod;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.MappingUtil;
import com.welronix.bpo.common.SpannableUtils;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.bankcard.BankCardsInfoEntity;
import com.welronix.bpo.service.borrowerinfo.WithdrawResultEntity;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Res
    TextView tvAmountBorrow; // 借款金额

    @Res
    TextView tvRange;    // 期限

    @Res
    TextView tvPaymentDate;// 还款日期

    @Res
    TextView tvAmountPay; // 应还总金额

    @Res
    TextView tvAgreement;// 协议条款

    @Res
    CheckBox rbAgreement;// 选中

    @Res
    View layoutAccount;

    @Res
    ImageView imgBank;

    @Res
    TextView bankcardBind;

    @Res
    View layoutAgreement;

    @Res
    Button btnNext;

    /**
     * Account type sent when requesting the card list.
     */
    private final String autoDeduct = "AUTO_DEDUCT";
    /**
     * This status and VERIFIED are the only ones that count as a bound card.
     */
    private final String verifiedBind3Party = "VERIFIED_BIND_3PARTY";
    private final String verified = "VERIFIED";
    private double leftQuota; // 剩余额度

    private String paymentMethod;

    private String range;

    private String productCode;

    private String totalAmount;// 还款总金额

    private String paymentDate;// 还款日期

    private String loanMaturityType;

    /**
     * Set only by loadBankCard's response; it gates both submitting and opening the binding
     * screen.
     */
    private boolean bankCardBound;


    @Override
    protected int getContentViewResId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.wd_withDrawTitle);

        Intent intent = getIntent();
        if (intent != null) {
            // Keys match the extras put by WithDrawDetailActivity.goNext; LEFTQUOTA here already
            // holds the amount parsed from that screen.
            leftQuota = intent.getDoubleExtra("LEFTQUOTA", 0D);
            range = intent.getStringExtra("RANGE");
            paymentMethod = intent.getStringExtra("PAYMENTMETHOD");
            productCode = intent.getStringExtra("PRODUCTCODE");
            paymentDate = intent.getStringExtra("PAYMENTDATE");
            totalAmount = intent.getStringExtra("TOTALAMOUNT");
            loanMaturityType = intent.getStringExtra("LOANMATURITYTYPE");
            tvAmountBorrow.setText(Formatter.formatMoney(leftQuota));
            tvRange.setText(range);
            tvPaymentDate.setText(paymentDate);
            tvAmountPay.setText(totalAmount);
        }

        tvAgreement.setText(SpannableUtils.toUnderlinedSpannable(getString(R.string.wd_tipWithdraw)));
        tvAgreement.setMovementMethod(CustomLinkMovementMethod.getInstance());
        layoutAccount.setOnClickListener(this);
        layoutAgreement.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // After the first change, Next is enabled only while the agreement box is checked.
        rbAgreement.setOnCheckedChangeListener(this);
    }

    @Instrumented
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        if (isChecked) {
            btnNext.setEnabled(true);
        } else {
            btnNext.setEnabled(false);
        }
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Tapping the account row opens binding only while no verified card is known.
        if (v == layoutAccount) { // 银行卡绑定
            if (!bankCardBound) {
                openBankCardBinding();
            }
        } else if (v == btnNext) {// 下一步
            // Submitting needs a bound card here; the agreement is enforced through the button's
            // enabled state instead.
            if (bankCardBound) {
                EventUtils.trackEvent(this, EventUtils.withdrawConfirmClick);
                submitWithdraw();
            } else {
                ToastUtil.showResource(this, R.string.bankCard_unBind);
            }
        } else if (v == layoutAgreement) {
            onAgreementClicked();
        }
    }

    private void onAgreementClicked() {
    }

    /**
     * 银行卡信息加载
     */
    private void loadBankCard() {
        addRequestV3("request-brankCardInfo", retrofit.create(BorrowerInfoService.class).
                requestBankcardInfo(autoDeduct), new Consumer() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                handleResult((ContentWrapper) o);
            }

            public void handleResult(@NonNull ContentWrapper<List<BankCardsInfoEntity>> t) throws Exception {
                List<BankCardsInfoEntity> content = t.getContent();
                // The first card whose verify status is one of the two accepted values is shown
                // with its bank name and last four digits, e.g. an account number ending in
                // 12345678 shows 5678, and the handler returns at once.
                if (content != null && content.size() != 0) {
                    for (BankCardsInfoEntity bankCardsInfoEntity : content) {
                        if (verifiedBind3Party.equals(bankCardsInfoEntity.getVerify()) || verified.equals(bankCardsInfoEntity.getVerify())) {
                            String bankName = bankCardsInfoEntity.getBankName();
                            String lastFour = bankCardsInfoEntity.getBankAccountNumber().substring(bankCardsInfoEntity.getBankAccountNumber().length() - 4);
                            bankcardBind.setText(getString(R.string.wd_accountInfo, bankName, lastFour));
                            imgBank.setVisibility(View.VISIBLE);
                            imgBank.setBackgroundResource(MappingUtil.getBankIconRes(bankName));
                            bankCardBound = true;
                            return;
                        }
                    }
                }
                // An empty list, a null list or no verified card all leave the account shown as
                // unbound.
                bankCardBound = false;
                bankcardBind.setText(R.string.bankCard_unBind);
                imgBank.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 提款流程提交
     */
    private void submitWithdraw() {
        Map<String, Object> map = new HashMap<>();
        // appAmount is the amount chosen on the previous screen, not a remaining limit.
        map.put("appAmount", leftQuota);
        map.put("loanMaturity", loanMaturityType);
        map.put("paymentMethod", paymentMethod);
        map.put("productCode", productCode);

        addRequestV3("get-withdrawController", retrofit.create(BorrowerInfoService.class).
                getWithdrawController("LOANRIVER", map), new Consumer() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                handleResult((ContentWrapper) o);
            }

            public void handleResult(@NonNull ContentWrapper<WithdrawResultEntity> t) throws Exception {
                WithdrawResultEntity result = t.getContent();
                // A null content is ignored; otherwise the result flag chooses between showing the
                // server message and opening the loans screen.
                if (result == null) {
                    return;
                }
                if (!result.getData().isResult()) {
                    showMessage(result.getData().getMessage());
                } else {
                    EventUtils.trackEvent(WithdrawActivity.this, EventUtils.withdrawConfirmSuccess);

                    Intent intent = new Intent(WithdrawActivity.this, BlankActivity.class);
                    intent.putExtra("layoutId", R.layout.activity_loans);
                    intent.putExtra("title", getString(R.string.loans_title));
                    startActivity(intent);
                }
            }
        });
    }

    // 绑定银行卡
    private void openBankCardBinding() {
        EventUtils.trackEvent(this, EventUtils.withdrawBindingClick);
        Intent intent = new Intent(this, BlankActivity.class);
        intent.putExtra("title", getString(R.string.wd_bankcard));
        intent.putExtra("layoutId", R.layout.activity_bankcard);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here lets a card bound on the binding screen enable submission on return.
        loadBankCard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears MappingUtil's bank icon cache, which getBankIconRes uses when showing the card.
        MappingUtil.clearBankIconCache();
    }
}
