/*
 * Shows the scanned back of the ID card so the user can check and edit it, then hands the edited
 * data to the host activity. init reads the card from the "IDCardDto" argument and fills the image
 * and the office and validity fields. Confirming writes the trimmed text back into that card's
 * back object and calls onBackScanned, which opens the preview.
 */
package com.welronix.bpo.ui.auth.idcard;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.ocr.idcard.IDCardBackDto;
import com.solmero.android.ocr.idcard.IDCardDto;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.ImageLoader;

public class IDCardVerifyBackConfirmFragment extends BaseFragment {

    @Res private ImageView imgBack;
    @Res private TextInputEditText tvOrg;
    @Res private TextInputEditText tvPeriod;
    @Res private Button btnConfirm;
    @Res private TextView tvCustomerService;

    private IDCardVerifyActivity activity;
    private IDCardDto idCardDto;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_idcard_verify_back_confirm;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.idcardVerifyBackConfirm_title);
        // The host must set the arguments, and switchFragment(2, ...) in the activity passes a
        // bundle.
        idCardDto = getArguments().getParcelable("IDCardDto");

        IDCardBackDto idCardBack = idCardDto.getIdCardBack();
        ImageLoader.loadImage(idCardBack.getFilepath(), imgBack);
        tvOrg.setText(idCardBack.getOffice());
        tvPeriod.setText(idCardBack.getValidDate());

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick(v);
            }
        });

        tvCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomerServiceClick(v);
            }
        });

    }

    final void onConfirmClick(View v) {
        confirmBackInfo();
    }

    final void onCustomerServiceClick(View v) {
        activity.callCustomerService();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to IDCardVerifyActivity; any other host throws
        // ClassCastException here.
        activity = (IDCardVerifyActivity) context;
    }

    /**
     * Both fields are required after trimming, and a blank one ends the method without a message;
     * for example, "   " trims to "" and returns.
     */
    private void confirmBackInfo() {
        String office = tvOrg.getText().toString().trim();
        if (TextUtils.isEmpty(office)) {
            return;
        }

        String period = tvPeriod.getText().toString().trim();
        if (TextUtils.isEmpty(period)) {
            return;
        }

        IDCardBackDto idCardBack = idCardDto.getIdCardBack();
        // The trimmed values replace the scanned ones on the same back object before it is passed
        // on.
        idCardBack.setOffice(office);
        idCardBack.setValidDate(period);
        activity.onBackScanned(idCardBack);
    }
}
