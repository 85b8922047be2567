/*
 * Shows the borrower's quota figures once the review is done. Every resume requests an overview
 * from BorrowerInfoService through addRequestV3, and the callback fills three amount fields from
 * the returned OverviewEntity. Clicks on the loan button, the note link and the two tabs all go
 * through one onClick, where the tab branches swap styling and visible content between the small
 * and big loan panels. The @Res views are never assigned here, yet init dereferences them, so they
 * must be populated before init runs.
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
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.borrowerinfo.OverviewEntity;
import com.welronix.bpo.ui.LoanPlatformActivity;
import com.welronix.bpo.ui.quota.CalculationActivity;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;

import io.reactivex.functions.Consumer;

public class HomeSpeedLineReviewDoneFragment extends BaseFragment implements View.OnClickListener {

    @Res
    private TextView tvUsableLine, tvEnchashmentAmount, tvThirdPartyLineAmount, tvLoanNow, tvMention;
    @Res
    private ProgressBar progressBar;
    @Res
    TextView smallLoan, bigLoan;
    @Res
    LinearLayout smallLoanContent, bigLoanContent, smallLoanLayout, bigLoanLayout;

    @Override
    protected int getContentViewResId() {
        // Both layouts must contain every @Res view, since init and onClick use them without null
        // checks.
        return Constants.debugEnabled ? R.layout.fragment_home_speed_line_review_done : R.layout.fragment_small_home_speed_line_review_done;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        tvMention.setOnClickListener(this);
        tvLoanNow.setOnClickListener(this);
        smallLoanLayout.setOnClickListener(this);
        bigLoanLayout.setOnClickListener(this);

        progressBar.setMax(100);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requesting on every resume, not only in init, refreshes the amounts when the user comes
        // back from the loan or calculation screens started below.
        requestOverview();
    }

    @Override
    public void onClick(View v) {
        if (v == tvLoanNow) {
            EventUtils.onLoanNowClick(getActivity());

            startActivity(LoanPlatformActivity.class);
        } else if (v == smallLoanLayout) {
            EventUtils.onEvent(getActivity(), EventUtils.clickSmallLoanTab);

            smallLoan.setTextColor(ContextCompat.getColor(getContext(), R.color.bC4));
            smallLoanLayout.setBackgroundResource(R.drawable.tab_rectangle_left);
            bigLoan.setTextColor(ContextCompat.getColor(getContext(), R.color.bC2));
            bigLoanLayout.setBackgroundResource(R.color.bC9);
            smallLoanContent.setVisibility(View.VISIBLE);
            bigLoanContent.setVisibility(View.GONE);
        } else if (v == bigLoanLayout) {
            EventUtils.onEvent(getActivity(), EventUtils.clickBigLoanTab);

            smallLoan.setTextColor(ContextCompat.getColor(getContext(), R.color.bC2));
            smallLoanLayout.setBackgroundResource(R.color.bC9);
            bigLoan.setTextColor(ContextCompat.getColor(getContext(), R.color.bC4));
            bigLoanLayout.setBackgroundResource(R.drawable.tab_rectangle_right);
            smallLoanContent.setVisibility(View.GONE);
            bigLoanContent.setVisibility(View.VISIBLE);
        } else if (v == tvMention) {
            startActivity(CalculationActivity.class);
        }
    }

    /**
     * 额度概览
     */
    private void requestOverview() {
        BorrowerInfoService service = retrofit.create(BorrowerInfoService.class);
        addRequestV3("init-Quota", service.checkingProcess("LOANRIVER"), new Consumer<ContentWrapper<OverviewEntity>>() {
            @Override
            public void accept(ContentWrapper<OverviewEntity> value) throws Exception {
                showOverview(value);
            }
        });
    }

    /**
     * Returns without touching the views when the response has no content, so the previous amounts
     * stay on screen. The left and total quotas go through formatMoney, while the alternative
     * quota uses formatGrouped.
     */
    final void showOverview(ContentWrapper<OverviewEntity> wrapper) throws Exception {
        OverviewEntity overviewEntity = wrapper.getContent();
        if (overviewEntity == null) {
            return;
        }

        tvUsableLine.setText(Formatter.formatMoney(overviewEntity.getLoanRiverLeftQuota()));
        tvEnchashmentAmount.setText(Formatter.formatMoney(overviewEntity.getLoanRiverQuota()));
        tvThirdPartyLineAmount.setText(Formatter.formatGrouped(overviewEntity.getAlternativeQuota()));
    }
}
