/*
 * Intro step of the ID card flow. A tap on the scan area asks the host activity to request
 * permissions and start the front scan.
 */
package com.welronix.bpo.ui.auth.idcard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.solmero.android.common.viewholder.Res;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;

public class IDCardVerifyPreFragment extends BaseFragment {

    @Res private View layoutScan;

    private IDCardVerifyActivity activity;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_idcard_verify_pre;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        layoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanClick(v);
            }
        });
    }


    final void onScanClick(View v) {
        // activity is set in onAttach by casting the host, so this fragment works only inside
        // IDCardVerifyActivity.
        activity.requestCameraAndScan();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (IDCardVerifyActivity) context;
    }

}
