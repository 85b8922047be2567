/*
 * Shows the outcome of a repayment as an icon, a coloured label, a description and a done button,
 * all chosen from a status string. launch packs the amount, result, source flag and product code
 * into a BlankActivity intent, and init reads them back. When the intent comes from the payment
 * flow (fromDRPay), the passed result sets the status directly. Otherwise a settlement or repay
 * request runs, and its callbacks set the status. Every path ends in updateStatusView, which maps
 * the status to resources.
 */
package com.welronix.bpo.ui.drpay;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ApiError;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.service.PaymentService;
import com.welronix.bpo.util.EventUtils;

public class PayResultFragment extends BaseFragment {

    @Res
    private ImageView imgStatus;
    @Res
    private TextView tvStatus;
    @Res
    private TextView tvDesc;
    @Res
    private TextView btnDone;

    /**
     * Read from the intent, with 0.00 when missing; it is used only to format the success
     * description.
     */
    private double amount;

    private PaymentService paymentService;

    /**
     * Holds "success", "failure" or "waitting"; it stays null until a result is known, and
     * updateStatusView draws nothing while it is null.
     */
    private String status;

    public static void launch(Context context, String paymentStatus,
                              double amount,
                              boolean fromDrPay,
                              String productCode) {

        // These extra keys must match the ones init reads; launch never sets settlementFlag, so
        // its intents reach either the fromDRPay branch or the repay request.
        Intent intent = new Intent(context, BlankActivity.class);
        intent.putExtra("layoutId", R.layout.activity_pay_result);
        intent.putExtra("amount", amount);
        intent.putExtra("result", paymentStatus);
        intent.putExtra("fromDRPay", fromDrPay);
        intent.putExtra("productCode", productCode);
        context.startActivity(intent);
    }

    private boolean fromDrPay;

    private String productCode;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_pay_result;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // The waiting title shows while the outcome is still unknown, and updateStatusView
        // replaces it.
        getActivity().setTitle(R.string.payResult_titleWaitting);

        // The service must exist before loadRepay or loadSettlement sends a request.
        paymentService = retrofit.create(PaymentService.class);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Done backs out of the host activity whatever the status is.
                getActivity().onBackPressed();
            }
        });

        Intent intent = getActivity().getIntent();
        String paymentStatus = intent.getStringExtra("result");
        amount = intent.getDoubleExtra("amount", 0.00);

        fromDrPay = intent.getBooleanExtra("fromDRPay", false);
        productCode = intent.getStringExtra("productCode");

        // 是否是结清页
        boolean settlementFlag = intent.getBooleanExtra("settlementFlag", false);

        if (fromDrPay) {
            // EXECUTED maps to success and WAITING to the waiting view; any other value, including
            // null, shows as failure. Each branch first tracks its own event.
            if ("EXECUTED".equals(paymentStatus)) {    // 付款成功

                EventUtils.trackEvent(getActivity(), EventUtils.repaySuccessClick);
                status = "success";
                updateStatusView();
            } else if ("WAITING".equals(paymentStatus)) {    // 付款中

                EventUtils.trackEvent(getActivity(), EventUtils.repayProceedClick);
                status = "waitting";
                updateStatusView();
            } else {
                EventUtils.trackEvent(getActivity(), EventUtils.repayFailClick);
                status = "failure";
                updateStatusView();
            }
        } else if (settlementFlag) {     // 发起结清
            // Without a fromDRPay result, the server decides the status: through settlement when
            // the flag is set, and through repay otherwise.
            loadSettlement();
        } else {
            loadRepay();
        }
    }

    private void updateStatusView() {
        if (TextUtils.isEmpty(status)) {
            return;
        }

        int titleResId;
        int iconResId;
        int labelResId;
        int labelColor;
        int descResId;
        int doneResId;

        // Any status other than "success" or "failure" falls through to the waiting resources.
        if ("success".equals(status)) {
            titleResId = R.string.payResult_titleSuccess;
            iconResId = R.drawable.icon_pay_success;
            labelResId = R.string.payResult_success;
            labelColor = ContextCompat.getColor(getContext(), R.color.bC14);
            descResId = R.string.payResult_descSuccess;
            doneResId = R.string.payResult_doneSuccess;
        } else if ("failure".equals(status)) {
            titleResId = R.string.payResult_titleFailure;
            iconResId = R.drawable.icon_pay_failure;
            labelResId = R.string.payResult_failure;
            labelColor = ContextCompat.getColor(getContext(), R.color.bC02);
            descResId = R.string.payResult_descFailure;
            doneResId = R.string.payResult_doneFailure;
        } else {
            titleResId = R.string.payResult_titleWaitting;
            iconResId = R.drawable.icon_pay_waitting;
            labelResId = R.string.payResult_waitting;
            labelColor = ContextCompat.getColor(getContext(), R.color.bC22);
            descResId = R.string.payResult_descWaitting;
            doneResId = R.string.payResult_doneWaitting;
        }

        getActivity().setTitle(titleResId);
        imgStatus.setImageResource(iconResId);
        tvStatus.setText(labelResId);
        tvStatus.setTextColor(labelColor);
        // Only the success description takes the amount as its format argument and is parsed as
        // HTML; Android N and later pass the legacy mode flag, and earlier versions use the
        // single-argument call.
        if ("success".equals(status)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvDesc.setText(Html.fromHtml(getString(descResId, amount), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvDesc.setText(Html.fromHtml(getString(descResId, amount)));
            }
        } else {
            tvDesc.setText(descResId);
        }

        btnDone.setText(doneResId);
    }

    private void loadRepay() {
        showLoading();
        addRequest("cashloan/repay", paymentService.getRepay(),
                this::onRepaySuccess,
                this::onRepayError);
    }

    private void onRepaySuccess(ContentWrapper wrapper) throws Exception {
        hideLoading();

        status = "success";
        updateStatusView();
    }

    private void onRepayError(Throwable error) throws Exception {
        hideLoading();

        // The error code "803" is treated as a success, and every other code ends as a failure.
        String errorCode = ((ApiError) error).getErrorCode();
        if ("803".equals(errorCode)) {
            status = "success";
            updateStatusView();
        } else {
            status = "failure";
            updateStatusView();
        }
    }

    private void loadSettlement() {
        showLoading();
        addRequest("settlement", paymentService.getSettlement(),
                this::onSettlementSuccess,
                this::onSettlementError);
    }

    private void onSettlementSuccess(ContentWrapper wrapper) throws Exception {

        hideLoading();

        status = "success";
        updateStatusView();
    }

    private void onSettlementError(Throwable error) throws Exception {

        hideLoading();

        // Any settlement error is shown as a failure, whatever its cause.
        status = "failure";
        updateStatusView();
    }

}
