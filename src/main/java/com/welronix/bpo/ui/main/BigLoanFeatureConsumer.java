/*
 * Applies the server's home feature response. When the wrapped entity and its data are both
 * present, the big-loan flag sets Constants.debugEnabled and shows or hides the activity's
 * big-loan tab button. A null content or null data leaves both as they were.
 */
package com.welronix.bpo.ui.main;

import android.util.Log;
import android.view.View;

import com.solmero.android.network.ContentWrapper;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.service.platform.FeatureEntity;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class BigLoanFeatureConsumer implements Consumer<ContentWrapper<FeatureEntity>> {
    /**
     * Dereferenced directly on each response, so it must be assigned before the first accept; init
     * in MainActivity sets it right after construction.
     */
    MainActivity mainActivity;


    @Override
    public void accept(@NonNull ContentWrapper<FeatureEntity> wrapper) throws Exception {
        applyFeatureConfig(wrapper);
    }

    public void applyFeatureConfig(@NonNull ContentWrapper<FeatureEntity> wrapper) throws Exception {
        FeatureEntity featureEntity = wrapper.getContent();
        if (featureEntity != null && featureEntity.getData() != null) {
            Log.d("isBig_loan:", featureEntity.getData().isBigLoan() + "");
            if (featureEntity.getData().isBigLoan()) {
                Constants.debugEnabled = true;
                mainActivity.radioBtnBigLoan.setVisibility(View.VISIBLE);
            } else {
                Constants.debugEnabled = false;
                mainActivity.radioBtnBigLoan.setVisibility(View.GONE);
            }
        }
    }
}
