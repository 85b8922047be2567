/*
 * Shows how far the user has got in filling in their information, as a bar and a percentage
 * reloaded from the server on every resume. init fixes the headline amount, sets the bar to 0 of
 * 100 and wires the controls. onResume starts the notice animation and requests the checking
 * progress, and updateProgress turns the response into a percent. The continue button opens
 * CalculationActivity, and two tab headers toggle small-loan and big-loan content.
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
import com.welronix.bpo.ui.quota.CalculationActivity;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;
import com.welronix.bpo.widget.NoticeAnimTextView;

import io.reactivex.functions.Consumer;

public class HomeFillingInfoFragment extends BaseFragment implements View.OnClickListener {
  @Res private TextView tvContinueFill;
  @Res private NoticeAnimTextView tvLoanSuccessUser;
  @Res private ProgressBar progressBar;
  @Res private TextView tvCompletePercent;
  @Res TextView bigLoan;
  @Res LinearLayout bigLoanLayout;
  @Res LinearLayout bigLoanContent;
  @Res TextView smallLoan;
  @Res LinearLayout smallLoanLayout;
  @Res LinearLayout smallLoanContent;
  @Res private TextView tvLoanLineAmount;

  @Override protected int getContentViewResId() {
    return Constants.debugEnabled ? R.layout.fragment_home_filling_info
        : R.layout.fragment_small_home_filling_info;
  }

  @Override protected void init(Bundle savedInstanceState) {
    // The amount shown is the constant 8000.0, grouped by Formatter.formatGrouped, not a value
    // from the server.
    tvLoanLineAmount.setText(
        this.getString(R.string.homeFillingInfo_maxLoanLineFormat, Formatter.formatGrouped(8000.0)));
    tvContinueFill.setOnClickListener(this);
    // A max of 100 lets the percent from updateProgress be used directly; 0% stays until the first
    // response arrives.
    progressBar.setMax(100);
    progressBar.setProgress(0);
    tvCompletePercent.setText(
        this.getString(R.string.homeFillingInfo_completePercentFormat, 0));
    smallLoanLayout.setOnClickListener(this);
    bigLoanLayout.setOnClickListener(this);
  }

  /**
   * The animation stops on pause and restarts on resume, so it runs only while the fragment is in
   * the foreground.
   */
  @Override public void onPause() {
    super.onPause();
    tvLoanSuccessUser.stopNoticeAnim();
  }

  @Override public void onResume() {
    super.onResume();
    tvLoanSuccessUser.startNoticeAnim();
    loadCheckingProcess();
  }

  /**
   * Continue opens CalculationActivity; the tab branches restyle the headers exactly as in
   * HomeCalLoanLineFragment.
   */
  @Override @Instrumented public void onClick(View view) {
    VdsAgent.onClick(this, view);
    if (view == tvContinueFill) {
      startActivity(CalculationActivity.class);
    } else if (view == smallLoanLayout) {
      EventUtils.trackEvent(getActivity(), EventUtils.homeSloanClick);
      smallLoan.setTextColor(ContextCompat.getColor(getContext(), R.color.bC4));
      smallLoanLayout.setBackgroundResource(R.drawable.tab_rectangle_left);
      bigLoan.setTextColor(ContextCompat.getColor(getContext(), R.color.bC2));
      bigLoanLayout.setBackgroundResource(R.color.bC9);
      smallLoanContent.setVisibility(View.VISIBLE);
      bigLoanContent.setVisibility(View.GONE);
    } else if (view == bigLoanLayout) {
      EventUtils.trackEvent(getActivity(), EventUtils.homeBloanClick);
      smallLoan.setTextColor(ContextCompat.getColor(getContext(), R.color.bC2));
      smallLoanLayout.setBackgroundResource(R.color.bC9);
      bigLoan.setTextColor(ContextCompat.getColor(getContext(), R.color.bC4));
      bigLoanLayout.setBackgroundResource(R.drawable.tab_rectangle_right);
      smallLoanContent.setVisibility(View.GONE);
      bigLoanContent.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Same request as HomeCalLoanLineFragment's poll, but sent once per resume and routed to
   * updateProgress.
   */
  private void loadCheckingProcess() {
    BorrowerInfoService service = retrofit.create(BorrowerInfoService.class);
    addRequestV3("borrow-accounts/self", service.checkingProcess("LOANRIVER"),
        new Consumer<ContentWrapper<OverviewEntity>>() {
          @Override public void accept(ContentWrapper<OverviewEntity> checkDataWrapper)
              throws Exception {
            updateProgress(checkDataWrapper);
          }
        });
  }

  /**
   * Reads the checking progress as a fraction and truncates it: 0.456 * 100 = 45.6 becomes 45,
   * which is shown in both the bar and the text. Null content keeps the previous values.
   */
  final void updateProgress(ContentWrapper<OverviewEntity> checkDataWrapper) throws Exception {
    OverviewEntity data = checkDataWrapper.getContent();
    if (data != null) {
      int percent = (int) (data.getCheckingProgress() * 100);
      progressBar.setProgress(percent);
      tvCompletePercent.setText(this.getString(R.string.homeFillingInfo_completePercentFormat, percent));
    }
  }
}
