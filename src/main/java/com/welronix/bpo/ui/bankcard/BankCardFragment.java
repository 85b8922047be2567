/*
 * Screen for binding a bank card for withdrawal: the user types or scans a card number, enters a
 * phone number and submits both to the bind endpoint. Scanning goes through startScan, which asks
 * for camera and storage permission on Android 6.0 and later and otherwise starts detection at
 * once. The permission callback and the activity result complete that path by writing the
 * recognised number into the card field. The card field's watcher shows the scan icon only while
 * the field is empty. A successful bind tracks an event, shows a toast and backs out of the
 * screen; a failed one shows the error message.
 */
package com.welronix.bpo.ui.bankcard;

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
import com.welronix.bpo.util.EventUtils;

public class BankCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both codes are taken from Constants when the class loads and are matched in
     * onRequestPermissionsResult and onActivityResult respectively.
     */
    private static final int permissionRequestCode = Constants.nextNotifyCode();
    private static final int scanRequestCode = Constants.nextRequestCode();

    @Res
    private MyEditText editCardNum;
    @Res
    private TextView tvName;
    @Res
    private MyEditText editPhone;
    @Res
    private Button btnBind;
    @Res
    private TextView tvSupportBanks;

    @Res
    private View imgScan;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_bankcard;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        btnBind.setOnClickListener(this);
        tvSupportBanks.setOnClickListener(this);
        imgScan.setOnClickListener(this);

        editCardNum.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The scan icon is shown only while the field is empty, so scanning is offered
                // before typing starts and is hidden once any character, even a space, is entered.
                imgScan.setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to the GrowingIO agent before dispatch, and dispatch compares the
        // view's identity against the bound fields.
        VdsAgent.onClick(this, v);

        if (v == btnBind) {
            submitBind();
        } else if (v == imgScan) {
            startScan();
        } else if (v == tvSupportBanks) {
            openSupportBanks();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as on a cancelled permission dialog, is ignored without a toast.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        // Every requested permission must be granted; a single denial shows the no-camera toast
        // and stops here.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showResource(getContext(), R.string.noCameraPermission);
                return;
            }
        }

        if (requestCode == permissionRequestCode) {
            startCardDetection();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a completed scan under scanRequestCode is handled; the helper parses the returned
        // intent, and a non-empty number written into the field also hides the scan icon through
        // the text watcher.
        if (resultCode == Activity.RESULT_OK && requestCode == scanRequestCode) {
            BankCardDto bankCardDto = BankCardDetectHelper.parseBankCard(data);
            editCardNum.setText(bankCardDto.getCardNumber());
        }
    }

    private void startScan() {
        // Runtime permissions exist from Android 6.0 (M); older versions grant them at install, so
        // detection starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission(permissionRequestCode, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            startCardDetection();
        }
    }

    private void startCardDetection() {
        // The scanner is started for a result from this fragment, so its result reaches
        // onActivityResult here under scanRequestCode.
        BankCardDetectHelper.create().start(this, scanRequestCode);
    }

    private void openSupportBanks() {
        // The generic host activity receives the layout to inflate and the title as extras; here
        // that is the bank amount-limit layout.
        Intent intent = new Intent(getContext(), BlankActivity.class);
        intent.putExtra("layoutId", R.layout.activity_bank_amount_limit);
        intent.putExtra("title", getString(R.string.wd_bankcard));
        startActivity(intent);
    }

    private void submitBind() {
        // All spaces are removed, so a formatted "6222 0212 3456" is sent as "622202123456"; the
        // phone number is only trimmed at its ends.
        String strNum = editCardNum.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(strNum)) {
            ToastUtil.showResource(getContext(), R.string.bankCard_cardNumberHint);
            return;
        }

        String strPhone = editPhone.getText().toString().trim();
        if (TextUtils.isEmpty(strPhone)) {
            ToastUtil.showResource(getContext(), R.string.bankCard_phone);
            return;
        }

        // The click event is tracked only after both fields have passed validation.
        EventUtils.trackEvent(getActivity(), EventUtils.withdrawBankcardClick);

        // The loading indicator stays up until one of the two callbacks hides it.
        showLoading();
        addRequest("material/bindbankcard",
                retrofit.create(BankService.class).bindBankCard(strNum, strPhone),
                this::onBindSuccess, this::onBindError);
    }

    private void onBindSuccess(ContentWrapper wrapper) throws Exception {

        hideLoading();
        EventUtils.trackEvent(getActivity(), EventUtils.withdrawBankcardSuccess);
        ToastUtil.showResource(getContext(), R.string.success);
        // Once the card is bound, the screen closes through the activity's normal back handling.
        getActivity().onBackPressed();
    }

    private void onBindError(Throwable error) throws Exception {

        hideLoading();
        // The toast text is the error's own message.
        ToastUtil.show(getContext(), error.getMessage());
    }

}
