/*
 * Handles a repayment response by hiding the fragment's loading indicator and showing the
 * wd_withdrawing message; the response content is never read.
 */
package com.welronix.bpo.ui.loan;

import com.solmero.android.network.ContentWrapper;
import com.welronix.bpo.R;
import com.welronix.bpo.service.repayment.RepaymentEntity;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class RepaymentRequestCallback implements Consumer {

    /**
     * No constructor sets this, so it must be assigned before accept runs.
     */
    LoanDetailAFragment fragment;

    @Override
    public void accept(@NonNull Object o) throws Exception {
        handleRepayment((ContentWrapper<RepaymentEntity>) o);
    }

    public void handleRepayment(@NonNull ContentWrapper<RepaymentEntity> res) throws Exception {
        fragment.hideLoading();
        fragment.getRealActivity().showMessage(fragment.getResources().getString(R.string.wd_withdrawing));
    }
}
