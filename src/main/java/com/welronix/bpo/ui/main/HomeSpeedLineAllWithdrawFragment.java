/*
 * Home card for the speed-line state: a progress bar, the usable line, a third-party amount, a
 * loan button, a link to the calculation page and small/big loan tabs. On every onResume it
 * requests checkingProcess("LOANRIVER") and fills the views from the OverviewEntity it gets back.
 * A null entity leaves the previous values in place. Tab clicks restyle the two tabs and swap
 * which content block is visible.
 */
package com.welronix.bpo.ui.main;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.borrowerinfo.OverviewEntity;
import com.welronix.bpo.ui.LoanPlatformActivity;
import com.welronix.bpo.ui.quota.CalculationActivity;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;

public class HomeSpeedLineAllWithdrawFragment extends BaseFragment implements
        View.OnClickListener{

    @Res
    private ProgressBar progressBar;
    @Res
    private TextView tvUsableLine;
    @Res
    private TextView tvThirdPartyLineAmount;

    @Res
    private TextView tvMention;
    @Res
    private TextView tvLoanNow;

    @Res
    LinearLayout bigLoanLayout, smallLoanLayout;
    @Res
    LinearLayout bigLoanContent, smallLoanContent;
    @Res
    TextView bigLoan, smallLoan;

    @Override
    protected int getContentViewResId() {
        // The chosen layout must supply every @Res view, since init and onClick use them without
        // null checks.
        return Constants.debugEnabled ?
                R.layout.fragment_home_speed_line_all_withdraw : R.layout.fragment_small_home_speed_line_all_withdraw;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        tvMention.setOnClickListener(this);
        tvLoanNow.setOnClickListener(this);
        smallLoanLayout.setOnClickListener(this);
        bigLoanLayout.setOnClickListener(this);


        // The maximum of 100 makes the progress a percentage of the fraction set in
        // onOverviewLoaded.
        progressBar.setMax(100);
    }

    @Override
    public void onResume() {
        super.onResume();
        requestOverview();
    }

    private void requestOverview() {
        // The tag "init-Quota" is the same one HomeNewComerFragment uses for its switch request.
        addRequestV3("init-Quota", retrofit.create(BorrowerInfoService
                        .class).checkingProcess("LOANRIVER"),
                o -> onOverviewLoaded(o));
    }

    /**
     * Takes a raw ContentWrapper, and the cast below throws ClassCastException if the content is
     * not an OverviewEntity.
     */
    final void onOverviewLoaded(ContentWrapper overviewEntityContentWrapper)
            throws Exception {
        OverviewEntity overviewEntity = (OverviewEntity)
                overviewEntityContentWrapper
                        .getContent();
        if (overviewEntity != null) {
            // The fraction is scaled and then truncated, for example 0.456 * 100 = 45.6 gives
            // progress 45.
            progressBar.setProgress((int) (overviewEntity
                    .getCheckingProgress() * 100));
            // The usable line uses formatMoney, while the third-party amount below uses
            // formatGrouped.
            tvUsableLine.setText(Formatter.formatMoney(overviewEntity
                    .getLoanRiverLeftQuota()));
            tvThirdPartyLineAmount.setText(Formatter.formatGrouped
                    (overviewEntity.getAlternativeQuota()));
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The loan button is tracked and then opens LoanPlatformActivity; the mention link opens
        // CalculationActivity without tracking.
        if (v == tvLoanNow) {
            EventUtils.trackGetLoanClick(getActivity());
            startActivity(LoanPlatformActivity.class);
        } else if (v == tvMention) {
            startActivity(CalculationActivity.class);
        } else if (v == smallLoanLayout) {
            EventUtils.trackEvent(getActivity(), EventUtils.homeSloanClick);
            // Selected tab styling is bC4 text with a rounded drawable, unselected is bC2 text on
            // bC9; the two branches mirror each other.
            smallLoan.setTextColor(ContextCompat.getColor(getContext(), R.color.bC4));
            smallLoanLayout.setBackgroundResource(R.drawable.tab_rectangle_left);
            bigLoan.setTextColor(ContextCompat.getColor(getContext(), R.color.bC2));
            bigLoanLayout.setBackgroundResource(R.color.bC9);
            smallLoanContent.setVisibility(View.VISIBLE);
            bigLoanContent.setVisibility(View.GONE);
        } else if (v == bigLoanLayout) {
            EventUtils.trackEvent(getActivity(), EventUtils.homeBloanClick);
            smallLoan.setTextColor(ContextCompat.getColor(getContext(), R.color.bC2));
            smallLoanLayout.setBackgroundResource(R.color.bC9);
            bigLoan.setTextColor(ContextCompat.getColor(getContext(), R.color.bC4));
            bigLoanLayout.setBackgroundResource(R.drawable.tab_rectangle_right);
            smallLoanContent.setVisibility(View.GONE);
            bigLoanContent.setVisibility(View.VISIBLE);
        }
    }
}
