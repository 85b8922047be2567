/*
 * Dialog shown when a review has passed. It shows a fixed amount of 1000.0 in grouped format,
 * makes the completion notice visible and offers a button that closes it. The layout is inflated
 * in onCreateView, the @Res fields are injected from it, and initViews then sets text, visibility
 * and click handling. The dialog can be cancelled by back press or by touching outside it.
 */
package com.welronix.bpo.ui.main;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.util.Formatter;

/**
 * 审核通过Dialog
 */
public class HomeReviewPassDialogFragment extends DialogFragment implements
        View.OnClickListener {

    @Res
    TextView tvAmountFormat;
    @Res
    TextView tvAllReviewCompleted;
    @Res
    TextView tvGetNow;

    /**
     * The style is set in the constructor so it is in place before the dialog is created.
     */
    public HomeReviewPassDialogFragment() {
        setStyle(STYLE_NORMAL, R.style.DRDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_review_pass_dialog,
                container);
        // Injection must come before initViews, which uses the @Res fields.
        AutomaticViewHolderUtil.inject(this, root);
        initViews();
        return root;
    }

    private void initViews() {
        tvAmountFormat.setText(getString(R.string
                .homeReviewPassDialog_amountFormat, Formatter.formatGrouped(1000.0)));
        tvAllReviewCompleted.setVisibility(View.VISIBLE);
        tvGetNow.setOnClickListener(this);
        setCancelable(true);
        // Depends on getDialog() being non-null here, which DialogFragment provides when it shows
        // a dialog.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Checks the view id, so clicks on other views do nothing.
        if (R.id.tvGetNow == v.getId()) {
            dismiss();
        }
    }
}
