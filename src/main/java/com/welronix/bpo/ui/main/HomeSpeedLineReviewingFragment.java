/*
 * Shows quota figures while a credit review is still running, plus a progress bar with an arrow
 * above its unfilled part. Each resume fires two requests. The credit line list can leave this
 * screen for the all-withdrawn or review-done page once every line reaches that state, and the
 * overview sets the progress and the amounts. The arrow is placed by a global layout listener
 * created once in init; showOverview adds it again after each progress change and it removes
 * itself after running, so each update gives one placement.
 */
package com.welronix.bpo.ui.main;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.borrowerinfo.CreditlineEntity;
import com.welronix.bpo.service.borrowerinfo.OverviewEntity;
import com.welronix.bpo.ui.LoanPlatformActivity;
import com.welronix.bpo.ui.quota.CalculationActivity;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

public class HomeSpeedLineReviewingFragment extends BaseFragment implements View.OnClickListener {

    @Res
    private TextView tvUsableLine, tvEnchashmentAmount, tvThirdPartyLineAmount, tvLoanNow, tvMention;
    @Res
    private ImageView ivArrow;
    @Res
    private ProgressBar progressBar;
    @Res
    TextView smallLoan, bigLoan;
    @Res
    LinearLayout smallLoanContent, bigLoanContent, smallLoanLayout, bigLoanLayout;

    /**
     * Kept in a field so showOverview can register the same listener again. Only init assigns it,
     * so showOverview must not run before init.
     */
    private ViewTreeObserver.OnGlobalLayoutListener arrowLayoutListener;

    @Override
    protected int getContentViewResId() {
        return Constants.debugEnabled ? R.layout.fragment_home_speed_line_reviewing : R.layout.fragment_small_home_speed_line_reviewing;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        tvMention.setOnClickListener(this);
        tvLoanNow.setOnClickListener(this);
        smallLoanLayout.setOnClickListener(this);
        bigLoanLayout.setOnClickListener(this);

        // 箭头对准进度条中剩余部分的中点
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(arrowLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivArrow.getLayoutParams();
                // The cast requires ivArrow to sit in a LinearLayout. The margin starts at the
                // bar's left edge, so the offset below is measured from that edge.
                params.leftMargin = progressBar.getLeft();

                int progress = progressBar.getProgress();
                int maxProgress = progressBar.getMax();
                // Points at the middle of the unfilled part. With progress 40 of 100 and a 500 px
                // bar, (40 + 60 / 2) / 100 * 500 = 350. The 2f keeps the halving and the division
                // in floating point, so the fraction is not cut to zero before scaling by the
                // width.
                int offset = (int) ((progress + (maxProgress - progress) / 2f) / maxProgress * progressBar.getWidth());
                // Subtracting half the arrow's width centres the arrow on that point rather than
                // aligning its left edge. With a 20 px arrow and a bar left of 16, the margin
                // becomes 16 + 350 - 10 = 356.
                params.leftMargin += offset - ivArrow.getWidth() / 2;

                ivArrow.setLayoutParams(params);
                // The listener removes itself after each run and is added again when the progress
                // changes, so the arrow follows the latest progress. The deprecated removal call is
                // why the warning is suppressed.
                progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == tvLoanNow) {
            EventUtils.onLoanNowClick(getActivity());

            startActivity(LoanPlatformActivity.class);
        } else if (v == tvMention) {
            startActivity(CalculationActivity.class);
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
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Credit lines are checked on every resume, so a review that finished while the user was
        // away sends them to the matching page.
        requestCreditlines();
        requestOverview();
    }

    /**
     * 获取授信额度列表
     */
    private void requestCreditlines() {
        BorrowerInfoService service = retrofit.create(BorrowerInfoService.class);
        addRequestV3("get-creditlines", service.getCreditlines("LOANRIVER"),
                new Consumer<ContentWrapper<List<CreditlineEntity>>>() {
                    @Override
                    public void accept(ContentWrapper<List<CreditlineEntity>> value) throws Exception {
                        handleCreditlines(value);
                    }
                });
    }

    final void handleCreditlines(ContentWrapper<List<CreditlineEntity>> wrapper) throws Exception {
        List<CreditlineEntity> creditlineEntityList = wrapper.getContent();
        // Without the empty check, an empty list would pass both all-lines tests below (0 == 0)
        // and leave the screen.
        if (creditlineEntityList == null || creditlineEntityList.size() == 0) {
            return;
        }

        // Only the sizes of these lists are used below, as counts of matching lines.
        List<String> evaluationList = new ArrayList<>();
        List<String> infoList = new ArrayList<>();

        for (CreditlineEntity entity : creditlineEntityList) {
            if ("COMPLETED".equals(entity.getCreditEvaluationStatus())) { // 授信评估已完成
                evaluationList.add(entity.getCreditEvaluationStatus());
            }
            if ("ALL_USED".equals(entity.getCreditLineStatus())) {       // 已全部借款
                infoList.add(entity.getCreditLineStatus());
            }
        }

        // The all-used test comes first, so lines that are both fully borrowed and evaluated go to
        // the withdraw page. With three lines all ALL_USED, the withdraw page opens. With three
        // lines of which two are COMPLETED, neither switch happens and this screen stays.
        if (infoList.size() == creditlineEntityList.size()) {
            MainActivity.startActivityAtFragment(getActivity(), HomeSpeedLineAllWithdrawFragment.class.getName());
        } else if (evaluationList.size() == creditlineEntityList.size()) {
            MainActivity.startActivityAtFragment(getActivity(), HomeSpeedLineReviewDoneFragment.class.getName());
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

    final void showOverview(ContentWrapper<OverviewEntity> wrapper) throws Exception {
        OverviewEntity overviewEntity = wrapper.getContent();
        if (overviewEntity == null) {
            return;
        }

        // A fraction such as 0.456 becomes 45, since the cast drops the decimals. Adding the
        // listener back and requesting layout makes the next layout pass move the arrow to this
        // new progress.
        progressBar.setProgress((int)(overviewEntity.getCheckingProgress() * 100));
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(arrowLayoutListener);
        progressBar.requestLayout();

        tvUsableLine.setText(Formatter.formatMoney(overviewEntity.getLoanRiverLeftQuota()));
        tvEnchashmentAmount.setText(Formatter.formatMoney(overviewEntity.getLoanRiverQuota()));
        tvThirdPartyLineAmount.setText(Formatter.formatGrouped(overviewEntity.getAlternativeQuota()));
    }
}
