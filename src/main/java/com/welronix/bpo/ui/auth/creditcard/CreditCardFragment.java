/*
 * Collects a credit card number and phone number and submits them to bind the card. The holder's
 * name comes from a profile request, and the bank name comes from a number lookup, a bank-list
 * screen or a camera scan. init creates the three Retrofit services, hooks the card-number watcher
 * and click listeners, then loads the identity info. Bank picks and scan results return through
 * onActivityResult, keyed by this class's request codes. On API M and above the scan waits for
 * onRequestPermissionsResult.
 */
package com.welronix.bpo.ui.auth.creditcard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.ocr.bankcard.BankCardDetectHelper;
import com.solmero.android.ocr.bankcard.BankCardDto;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.service.bankcard.BankService;
import com.welronix.bpo.service.loan.AuthService;
import com.welronix.bpo.service.user.IdentitycardEntity;
import com.welronix.bpo.service.user.ProfileService;
import com.welronix.bpo.ui.bankcard.CreditCardEntity;
import com.welronix.bpo.util.EventUtils;

public class CreditCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each code is taken once, when the class loads, from Constants.nextRequestCode; the result
     * callbacks tell requests apart only by comparing against these values.
     */
    private static final int bankRequestCode = Constants.nextRequestCode();
    private static final int permissionRequestCode = Constants.nextRequestCode();
    private static final int scanRequestCode = Constants.nextRequestCode();

    @Res
    private Button btnCommit;

    @Res
    private MyEditText editCardNum;

    @Res
    private MyEditText editPhone;

    @Res
    private View imgScan;

    @Res
    private View layoutbanks;

    @Res
    private TextView tvName;

    @Res
    private TextView tvBankName;

    private BankService bankService;
    private AuthService authService;
    private ProfileService profileService;


    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_creditcard;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // Sets the hosting activity's window to resize when the soft keyboard appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The services must exist before loadIdentityInfo runs at the end of init and before the
        // watcher can call queryBankName.
        profileService = retrofit.create(ProfileService.class);
        authService = retrofit.create(AuthService.class);
        bankService = retrofit.create(BankService.class);

        editCardNum.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The scan icon shows only while the field is empty. A lookup fires only at
                // exactly 6 characters, so typing "622588" queries once and a seventh character
                // does not query again; dropping below 6 clears the bank name, while longer text
                // leaves it as it is.
                if (TextUtils.isEmpty(s)) {
                    imgScan.setVisibility(View.VISIBLE);
                } else {
                    imgScan.setVisibility(View.GONE);
                    if (s.length() == 6) {
                        queryBankName(s.toString());
                    } else if (s.length() < 6) {
                        tvBankName.setText(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnCommit.setOnClickListener(this);
        imgScan.setOnClickListener(this);
        layoutbanks.setOnClickListener(this);

        loadIdentityInfo();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Dispatches by comparing the clicked view against the bound fields.
        if (v == btnCommit) {
            EventUtils.trackEvent(getActivity(), EventUtils.creditSubmitClick);
            submitBindCard();
        } else if (v == imgScan) {
            requestCameraAndScan();
        } else if (v == layoutbanks) {
            openBankList();
        }
    }

    /**
     * Opens BlankActivity with a title and layout id; the picked bank returns in onActivityResult
     * as the "bankName" extra under bankRequestCode.
     */
    private void openBankList() {
        Intent intent = new Intent(getContext(), BlankActivity.class);
        intent.putExtra("title", getString(R.string.banks_title));
        intent.putExtra("layoutId", R.layout.activity_bankcards);
        startActivityForResult(intent, bankRequestCode);
    }

    private void loadIdentityInfo() {
        // Fills tvName from the identity-card profile; it is called only from init.
        addRequest("material/baseinfo", profileService.getIdentitycardInfo(), wrapper -> {
            IdentitycardEntity identitycardEntity = wrapper.getContent();
            tvName.setText(identitycardEntity.getName());
        });
    }

    private void requestCameraAndScan() {
        // Below Marshmallow there is no runtime permission step, so the scan starts at once;
        // otherwise it starts from onRequestPermissionsResult after camera and storage access are
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(permissionRequestCode, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            startCardScan();
        }
    }

    private void startCardScan() {
        BankCardDetectHelper.create().start(this, scanRequestCode);
    }

    private void submitBindCard() {
        // Spaces are stripped, so "6225 8812 3456" is sent as "622588123456", while the phone is
        // only trimmed. An empty value shows a toast and returns before showLoading, so no loading
        // indicator is left open.
        String cardNumber = editCardNum.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(cardNumber)) {
            ToastUtil.showResource(getContext(), R.string.creditCard_inputCardNumber);
            return;
        }
        String phone = editPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showResource(getContext(), R.string.creditCard_inputPhone);
            return;
        }
        // Both the success and failure callbacks call hideLoading, pairing with this call.
        showLoading();
        addRequest("material/bindbankcard", authService.creditCardAuth(cardNumber, phone), wrapper -> {
            onBindSucceeded(wrapper);
        }, throwable -> {
            onBindFailed(throwable);
        });
    }

    private void onBindFailed(Throwable throwable) throws Exception {
        hideLoading();
        // Shows the throwable's own message text as the toast.
        ToastUtil.show(getContext(), throwable.getMessage());
    }

    private void onBindSucceeded(ContentWrapper wrapper) throws Exception {
        EventUtils.trackEvent(getActivity(), EventUtils.creditSubmitSuccess);
        hideLoading();
        ToastUtil.showResource(getContext(), R.string.creditCard_success);
        // Leaves the screen through the activity's back handling once the bind succeeds.
        getActivity().onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the fields keep their previous values.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == bankRequestCode) {
                tvBankName.setText(data.getStringExtra("bankName"));
            } else if (requestCode == scanRequestCode) {
                // The scanned number and bank name are shown first. The full number, with spaces
                // stripped, is then looked up, and a non-null response overwrites the scanned bank
                // name.
                BankCardDto cardDto = BankCardDetectHelper.parseBankCard(data);
                editCardNum.setText(cardDto.getCardNumber());
                tvBankName.setText(cardDto.getBankName());
                queryBankName(cardDto.getCardNumber().replaceAll(" ", ""));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission stops the scan, whatever the request code. An empty result array,
        // from an interrupted request, does not start the scan.
        if (grantResults != null && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showResource(getContext(), R.string.noCameraPermission);
                    return;
                }
            }
            // The scan starts only when this fragment's own permission request is answered with
            // every permission granted.
            if (requestCode == permissionRequestCode) {
                startCardScan();
            }
        }
    }

    /**
     * Empty input sends no request, and a null entity leaves the current bank name untouched.
     */
    private void queryBankName(String s) {
        if (!TextUtils.isEmpty(s))
            addRequest("lendingchannel/creditcard/validation", bankService.getCreditCardName(s), wrapper -> {
                CreditCardEntity entity = wrapper.getContent();
                if (entity != null) {
                    tvBankName.setText(entity.getBankName());
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, including returns from the scanner or the bank list.
        EventUtils.trackEvent(getActivity(), EventUtils.creditClick);
    }
}
