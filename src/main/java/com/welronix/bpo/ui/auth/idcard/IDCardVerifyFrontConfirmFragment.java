/*
 * Shows the scanned front of the ID card so the user can check and edit it, then passes it to the
 * host activity. init fills the image and the name, ID number and address fields from the
 * "IDCardDto" argument. Confirming writes the trimmed text back to the front object and calls
 * onFrontScanned, which stores it and launches the back scan.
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
import com.solmero.android.ocr.idcard.IDCardDto;
import com.solmero.android.ocr.idcard.IDCardFrontDto;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.ImageLoader;

public class IDCardVerifyFrontConfirmFragment extends BaseFragment {

    @Res private ImageView imgFront;
    @Res private TextInputEditText tvName;
    @Res private TextInputEditText tvSSN;
    @Res private TextInputEditText tvAddress;
    @Res private Button btnConfirm;
    @Res private TextView tvCustomerService;

    private IDCardVerifyActivity activity;
    private IDCardDto idCardDto;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_idcard_verify_front_confirm;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.idCardVerifyFrontConfirm_title);
        // The host must set the arguments, and switchFragment(1, ...) in the activity passes a
        // bundle.
        idCardDto = getArguments().getParcelable("IDCardDto");

        IDCardFrontDto idCardFront = idCardDto.getIdCardFront();
        ImageLoader.loadImage(idCardFront.getFilepath(), imgFront);
        tvName.setText(idCardFront.getName());
        tvSSN.setText(idCardFront.getIdNumber());
        tvAddress.setText(idCardFront.getAddress());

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
        confirmFrontInfo();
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

    private void confirmFrontInfo() {
        // A click that arrives before onAttach has set the host is ignored.
        if (activity == null) return;

        // All three fields must be non-empty after trimming. The first blank one ends the method
        // silently, so nothing is saved and the back scan does not start.
        String name = tvName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        String ssn = tvSSN.getText().toString().trim();
        if (TextUtils.isEmpty(ssn)) {
            return;
        }

        String address = tvAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            return;
        }

        // The edited values overwrite the scanned ones on the front object, which the activity
        // then keeps in its own idCardDto.
        IDCardFrontDto idCardFront = idCardDto.getIdCardFront();
        idCardFront.setName(name);
        idCardFront.setIdNumber(ssn);
        idCardFront.setAddress(address);
        activity.onFrontScanned(idCardFront);
    }
}
