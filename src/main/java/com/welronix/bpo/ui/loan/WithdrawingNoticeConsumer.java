/*
 * Ignores the repayment content, hides the fragment's loading indicator and shows the withdrawing
 * message. The fragment field is dereferenced unconditionally, so it must be assigned before
 * accept runs.
 */
package com.welronix.bpo.ui.loan;

import com.solmero.android.network.ContentWrapper;
import com.welronix.bpo.R;
import com.welronix.bpo.service.repayment.RepaymentEntity;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * 通知“提现中”
 *
 */

class WithdrawingNoticeConsumer implements Consumer {
    LoanDetailBFragment fragment;

    @Override
    public void accept(@NonNull Object contentWrapper) throws Exception {
        onRepaymentLoaded((ContentWrapper<RepaymentEntity>) contentWrapper);
    }

    public void onRepaymentLoaded(@NonNull final ContentWrapper<RepaymentEntity> contentWrapper) throws Exception {
        fragment.hideLoading();
        //提现中……
        fragment.getRealActivity().showMessage(fragment.getResources().getString(R.string.wd_withdrawing));
    }
}
