/*
 * Screen for binding a bank card to the user's payment account. On open it fetches the existing
 * accounts and prefills the form from the first verified auto-deduct one. As the user types or
 * scans a card, it groups the digits in fours, looks up the issuing bank from the first six
 * digits, and enables confirm once the card has more than six digits and a phone is entered.
 * Confirm posts the card digits and phone; success closes the screen and posts a bind event on the
 * Otto bus. Each network call carries a string tag, and failures come back through onApiFailed,
 * which branches on that tag. The bank icon and error tip are shared view state that several
 * helpers reset, so the order of those calls decides what stays on screen.
 */
package com.solmero.android.payments.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.StringUtils;
import com.solmero.android.component.BaseActivity;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.ocr.bankcard.BankCardDetectHelper;
import com.solmero.android.ocr.bankcard.BankCardDto;
import com.solmero.android.payments.PayService;
import com.solmero.android.payments.R;
import com.solmero.android.payments.base.DPayBlankActivity;
import com.solmero.android.payments.net.PaymentsRequest;
import com.solmero.android.payments.net.content.Accounts;
import com.solmero.android.payments.net.content.BankBindEvent;
import com.solmero.android.payments.net.content.CardBinInfo;
import com.solmero.android.payments.utils.BankIconUtils;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.otto.Produce;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BindBankActivity extends BaseActivity implements View.OnClickListener {

    private ImageView bankIcon;
    private TextView errorTip;
    private TextView supportView;
    private Button confirmButton;
    private ImageView ocrButton;
    MyEditText cardNumberInput;
    MyEditText phoneNumberInput;
    TextView userNameView;
    private TextView bindFailedView;

    /**
     * Retrofit service built in onCreate before autoBindAccount runs; every request method below
     * goes through it.
     */
    public PaymentsRequest paymentsRequest;

    /**
     * Disposed together with cardBinRequest by cancelRequests.
     */
    private Disposable pendingRequest;
    /**
     * Current card-bin lookup, kept so that a newer lookup or a shortened card number can dispose
     * it before its reply arrives.
     */
    private Disposable cardBinRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drpay_activity_bindbank);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

        userNameView = (TextView) findView(R.id.tvUserName);
        bankIcon = (ImageView) findView(R.id.ivBankIcon);
        cardNumberInput = (MyEditText) findView(R.id.etCardNumber);
        errorTip = (TextView) findView(R.id.tvTipError);
        phoneNumberInput = (MyEditText) findView(R.id.etPhoneNumber);
        confirmButton = (Button) findView(R.id.btnConfirm);
        confirmButton.setOnClickListener(this);
        supportView = (TextView) findView(R.id.tvSupport);
        supportView.setOnClickListener(this);
        bindFailedView = (TextView) findView(R.id.tvBindFailed);
        bindFailedView.setOnClickListener(this);
        ocrButton = (ImageView) findView(R.id.ivOCR);
        ocrButton.setOnClickListener(this);
        paymentsRequest = NetworkFactory.getRetrofit().create(PaymentsRequest.class);
        // Every card-field change, including the setText calls from formatting, prefill and scan,
        // goes through onCardNumberEdited.
        cardNumberInput.addTextWatcher(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                onCardNumberEdited(s);
            }
        });
        phoneNumberInput.addTextWatcher(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Uses the same enable rule as onCardNumberEdited, so the button reflects whichever
            // field changed last.
            public void afterTextChanged(Editable s) {
                String phone = phoneNumberInput.getText().toString();
                String cardNumber = getCardNumberDigits();
                // The card length here is taken from the digits only, without the grouping spaces.
                if (!StringUtils.isEmpty(cardNumber) && !StringUtils.isEmpty(phone) && cardNumber.length() > 6) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        // Started only after the views and the service exist, because its reply writes into the
        // inputs.
        autoBindAccount();
    }

    /**
     * Runs after each card edit: it regroups the digits, then drives the bank lookup and the
     * confirm button from the digit count.
     */
    private void onCardNumberEdited(Editable s) {
        /*
         * 添加空格
         */
        if (s == cardNumberInput.getText() && s.length() > 0) {
            String text = cardNumberInput.getText().toString();
            // Text already in groups of four followed by a space is left alone, which also stops
            // the setText below from reformatting again when it re-enters this method. Otherwise
            // the spaces are stripped and the text rebuilt: "12345" becomes "1234 5", and an
            // unformatted "12345678" becomes "1234 5678 " with a trailing space, which the pattern
            // accepts.
            if (!text.matches("^(([\\d]{4} )*?[\\d]{0,4})$")) {
                text = text.replaceAll(" ", "");
                StringBuilder sb = new StringBuilder();
                for (int i=0; i<text.length()/4; i++) {
                    String tmp = text.substring(i*4, Math.min((i+1)*4, text.length()));
                    sb.append(tmp);
                    if (tmp.length() == 4) {
                        sb.append(' ');
                    }
                }
                sb.append(text.substring(text.length()/4*4, text.length()));
                text = sb.toString();
                cardNumberInput.setText(text);
                int i = cardNumberInput.getText().length();
                // Puts the caret after the rebuilt text so typing continues past the inserted
                // spaces.
                cardNumberInput.setSelection(i);
            }
        }

        String tempCardNumber = cardNumberInput.getText().toString().replaceAll(" ", "");
        // 卡号变化
        if (StringUtils.isEmpty(tempCardNumber) || tempCardNumber.length() < 6) {
            resetBankIcon();
            showErrorTip(null);
            cancelRequests();
        } else if (tempCardNumber.length() == 6) {
            queryBankByCardBin(tempCardNumber);
        }
        String phone = phoneNumberInput.getText().toString();
        // Confirm needs at least seven card digits and a non-empty phone.
        if (!StringUtils.isEmpty(tempCardNumber) && !StringUtils.isEmpty(phone) && tempCardNumber.length() > 6) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Does nothing for a request that is null or already disposed; otherwise it disposes the
     * request and clears its field.
     */
    private void cancelRequests() {
        if (pendingRequest != null && !pendingRequest.isDisposed()) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
        if (cardBinRequest != null && !cardBinRequest.isDisposed()) {
            cardBinRequest.dispose();
            cardBinRequest = null;
        }
    }

    /**
     * 通过查询bins查询发卡行
     */
    private void queryBankByCardBin(String cardNumber) {
        // Callers pass either exactly six digits or, after a scan, the whole number; both are sent
        // unchanged.
        if (StringUtils.isEmpty(cardNumber) || cardNumber.length() < 6) {
            return;
        }
        // Any earlier lookup is dropped first, so only the newest reply can update the icon.
        cancelRequests();
        // The "OCRBankName" tag routes a failure to onApiFailed, which shows the error text as a
        // card error.
        cardBinRequest = ServiceCreator.createWithDefaultLogin("OCRBankName",
                paymentsRequest.bankNameByCardBins(getString(R.string.drpay_account_cardbins_url), cardNumber))
                .subscribe(contentWrapper -> {
                    CardBinInfo info = contentWrapper.getContent();
                    // An empty reply only clears the icon; it does not show the unsupported
                    // message.
                    if (info == null || StringUtils.isEmpty(info.getBankName())) {
                        resetBankIcon();
                    } else {
                        showBankName(info.getBankName());
                    }
                }, this);
    }

    /**
     * 显示银行名称
     */
    private void showBankName(String bankName) {
        // Re-checked because the reply can arrive after the user has cut the number below six
        // digits.
        if (StringUtils.isEmpty(getCardNumberDigits()) || getCardNumberDigits().length() < 6) {
            resetBankIcon();
            return;
        }
        if (StringUtils.isEmpty(bankName)) {
            // 错误提示
            showCardError(getString(R.string.drpay_xmlBindBank_notSupport));
        } else {
            // An icon id of 0 means BankIconUtils has no icon for this name, which is handled the
            // same as an unsupported bank.
            int bankIconId = BankIconUtils.getBankIcon(bankName);
            if (bankIconId == 0) {
                showCardError(getString(R.string.drpay_xmlBindBank_notSupport));
            } else {
                // The tip is cleared before the icon is set, because showErrorTip resets the icon;
                // the reverse order would leave the no-card image.
                showErrorTip("");
                bankIcon.setImageResource(bankIconId);
            }
        }
    }

    /**
     * Always clears the icon. The message is shown only while six or more digits remain; otherwise
     * the tip is blanked.
     */
    private void showCardError(String bankName) {
        resetBankIcon();
        if (StringUtils.isEmpty(getCardNumberDigits()) || getCardNumberDigits().length() < 6) {
            showErrorTip("");
        } else {
            showErrorTip(bankName);
        }
    }

    /**
     * Makes the tip visible even for null or empty text, which shows it blank, and always falls
     * back to the no-card icon.
     */
    private void showErrorTip(String errorMsg) {
        errorTip.setText(errorMsg);
        errorTip.setVisibility(View.VISIBLE);
        resetBankIcon();
    }

    final void resetBankIcon() {
        bankIcon.setImageResource(R.drawable.drpay_nocard);
    }

    private String getCardNumberDigits() {
        return cardNumberInput.getText().toString().replaceAll(" ", "");
    }

    @Override
    public void onApiFailed(Object tag, String error, ContentWrapper<?> contentWrapper) {
        // Loading is hidden for every failure, including lookups that never showed it.
        hideLoading(true);
        // A failure with a null tag is dropped without reaching the base handler.
        if (tag != null) {
            switch (tag.toString()) {
                case "OCRBankName":
                    if (!StringUtils.isEmpty(error)) {
                        showCardError(error);
                    }
                    break;
                case "createAccount":
                    showErrorTip(error);
                    break;
                // A prefill failure leaves the empty form with no message.
                case "autoAccount":
                    break;
                default:
                    super.onApiFailed(tag, error, contentWrapper);
            }
        }
    }

    /**
     * 创建银行卡账户
     */
    private void createBankAccount() {
        showLoading(true);
        String phone = phoneNumberInput.getText().toString();
        // Card digits are sent without the grouping spaces. On success the screen finishes and
        // then posts the event; failures come back tagged "createAccount" and show in the error
        // tip.
        addDisposable(ServiceCreator.createWithDefaultLogin("createAccount",
                paymentsRequest.createAccount(getString(R.string.drpay_fastpay_account_url), getCardNumberDigits(), phone))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        contentWrapper -> {
                            hideLoading(true);
                            finish();
                            OttoBus.post(bindEvent());
                        },
                        this)
        );
    }

    /**
     * Prefills from the first account whose type is AUTO_DEDUCT and whose verify state is either
     * verified value; later matches are ignored.
     */
    private void autoBindAccount() {
        showLoading(true);
        addDisposable(ServiceCreator.createWithDefaultLogin("autoAccount", paymentsRequest.autoAccount(getString(R.string.drpay_default_account_url)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentWrapper -> {
                    hideLoading(true);
                    Accounts accounts = contentWrapper.getContent();
                    if (accounts != null && accounts.getAccountList() != null) {
                        for (Accounts.Account account : accounts.getAccountList()) {
                            if ("AUTO_DEDUCT".equals(account.getType())
                                    && ("VERIFIED_BIND_3PARTY".equals(account.getVerify())
                                    || "VERIFIED".equals(account.getVerify()))) {
                                String cardNum = account.getBankAccountNumber();
                                userNameView.setText(account.getUserName());
                                // The phone is filled before the card, so the card watcher
                                // triggered by setText already sees a phone and can enable
                                // confirm.
                                phoneNumberInput.setText(account.getReservedPhone());
                                if (!TextUtils.isEmpty(cardNum) && cardNum.length() > 6) {
                                    cardNumberInput.setText(cardNum);
                                    // Needed because a full number set through the watcher never
                                    // hits the exactly-six-digit case: a 16-digit number skips the
                                    // lookup there, so its first six digits are queried here.
                                    queryBankByCardBin(account.getBankAccountNumber().substring(0, 6));
                                }
                                break;
                            }
                        }
                    }
                }, this));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The analytics click hook runs before the click is dispatched.
        VdsAgent.onClick(this, v);
        if (v == confirmButton) {
            createBankAccount();
        } else if (v == supportView) {
            Intent intent = new Intent(this, DPayBlankActivity.class);
            // The blank activity learns which layout to show from the "layoutId" extra.
            intent.putExtra("layoutId", R.layout.drpay_activity_bank_amount_limit);
            startActivity(intent);
        } else if (v == bindFailedView) {
            PayService.getInstance(this).bankBindFail(this);
        } else if (v == ocrButton) {
            // The camera and both storage permissions must all be granted; a denial and an error
            // show the same toast. Request code 1000 is matched in onActivityResult.
            new RxPermissions(this)
                    .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            BankCardDetectHelper.create().start(this, 1000);
                        } else {
                            //权限申请失败
                            ToastUtil.showFormatted(this, R.string.drpay_xmlBindBank_permissionCameraError);
                        }
                    }, throwable -> {
                        ToastUtil.showFormatted(this, R.string.drpay_xmlBindBank_permissionCameraError);
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000 :
                    // The scanned number is set, regrouped by the watcher, and looked up in full.
                    // Confirm is enabled here whenever a phone is present.
                    BankCardDto bankCardDto = BankCardDetectHelper.parseBankCard(data);
                    cardNumberInput.setText(bankCardDto.getCardNumber());
                    queryBankByCardBin(bankCardDto.getCardNumber());
                    if (!StringUtils.isEmpty(phoneNumberInput.getText().toString())) {
                        confirmButton.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 1000 :
                    // Cancelling a scan clears the card field, and the watcher then resets the
                    // icon and tip and drops pending lookups.
                    cardNumberInput.setText("");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Otto calls this producer to hand a BankBindEvent(true) to new subscribers while this object
     * is registered on the bus; createBankAccount also posts the same event directly.
     */
    @Produce
    public BankBindEvent bindEvent() {
        return new BankBindEvent(true);
    }
}
