/*
 * Shows a 15-minute countdown while the loan line is calculated, switches to a waiting image when
 * the countdown ends, and polls the borrower's checking progress every 30 seconds while the
 * fragment is in the foreground. onResume posts refreshTask at once and the task then reposts
 * itself; onPause removes it and pauses the countdown. Each response goes to MainActivity, which
 * names the fragment class to show, and the user is moved only when that class differs from this
 * one. Two tab headers toggle between small-loan and big-loan content.
 */
package com.welronix.bpo.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.widget.CircleCountDownProgressView;

import io.reactivex.functions.Consumer;

public class HomeCalLoanLineFragment extends BaseFragment implements View.OnClickListener,
    CircleCountDownProgressView.OnCountDownCompleteListener {

  @Res private TextView tvHomeCalLoanLineTip; // 提示信息
  @Res private ImageView ivHomeLoanCash;
  @Res private CircleCountDownProgressView circleCountDownProgressView; // 倒计时控件
  @Res TextView bigLoan;
  @Res LinearLayout bigLoanLayout;
  @Res LinearLayout bigLoanContent;
  @Res TextView smallLoan;
  @Res LinearLayout smallLoanLayout;
  @Res LinearLayout smallLoanContent;

  private Handler handler = new Handler();
  /**
   * Reposts itself after each call, so one post yields a request every 30 * 1000 = 30000 ms until
   * onPause removes the pending callback; the repost does not wait for the request to finish.
   */
  private Runnable refreshTask = new Runnable() {

    @Override public void run() {
      loadCheckingProcess();
      handler.postDelayed(refreshTask, 30 * 1000);// 每30秒刷新
    }
  };

  /**
   * Constants.debugEnabled picks the layout: the full layout when true, the small variant
   * otherwise.
   */
  @Override protected int getContentViewResId() {
    return Constants.debugEnabled ? R.layout.fragment_home_cal_loan_line
        : R.layout.fragment_small_home_cal_loan_line;
  }

  @Override protected void init(Bundle savedInstanceState) {
    smallLoanLayout.setOnClickListener(this);
    bigLoanLayout.setOnClickListener(this);
    setCountDownState(true);
  }

  /**
   * 设置有倒计时状态/等待领取状态
   */
  private void setCountDownState(boolean isCountingDown) {
    // The counting state shows the ring and hides the cash image. The ring gets 15 * 60 = 900
    // seconds and the tip text is given 15 minutes, so the two numbers must change together.
    if (isCountingDown) {
      ivHomeLoanCash.setVisibility(View.GONE);
      circleCountDownProgressView.setOnCountDownCompleteListener(this);
      circleCountDownProgressView.setVisibility(View.VISIBLE);
      circleCountDownProgressView.setCountDownSeconds(15 * 60);
      tvHomeCalLoanLineTip.setText(getString(R.string.homeCalLoanLine_estimateTimeFormat, 15));
    } else {
      ivHomeLoanCash.setVisibility(View.VISIBLE);
      circleCountDownProgressView.setVisibility(View.GONE);
      tvHomeCalLoanLineTip.setText(getString(R.string.homeCalLoanLine_waiting));
    }
  }

  /**
   * The ring calls this when it reaches zero; the waiting state starts no further timer.
   */
  @Override public void onCountDownComplete() {
    setCountDownState(false);
  }

  @Override public void onPause() {
    circleCountDownProgressView.pause();
    // Removing the pending refreshTask stops polling while the fragment is not in the foreground.
    handler.removeCallbacks(refreshTask);
    super.onPause();
  }

  @Override public void onResume() {
    circleCountDownProgressView.resume();
    super.onResume();
    // Runs the check immediately on every resume. Because onPause cleared the pending task, only
    // one polling chain is active.
    handler.post(refreshTask);
  }

  /**
   * Builds the service on each call and hands the request, keyed "borrow-accounts/self", to
   * addRequestV3. Its consumer forwards the wrapped overview to handleOverview.
   */
  protected void loadCheckingProcess() {
    BorrowerInfoService service = retrofit.create(BorrowerInfoService.class);
    addRequestV3("borrow-accounts/self", service.checkingProcess("LOANRIVER"),
        new Consumer<ContentWrapper<OverviewEntity>>() {
          @Override public void accept(ContentWrapper<OverviewEntity> checkDataWrapper)
              throws Exception {
            handleOverview(checkDataWrapper);
          }
        });
  }

  private void handleOverview(ContentWrapper<OverviewEntity> checkDataWrapper) throws Exception {
    // The host must be MainActivity, or this cast throws ClassCastException.
    String next = ((MainActivity) getActivity()).getFragmentClassForOverview(checkDataWrapper.getContent());
    // An empty name or this fragment's own class name means stay here; any other class name starts
    // MainActivity showing that fragment.
    if (TextUtils.isEmpty(next) || HomeCalLoanLineFragment.class.getName().equals(next)) {
      return;
    }
    MainActivity.startActivityAtFragment(getActivity(), next);
  }


  /**
   * The selected tab gets text colour bC4 and the rounded tab drawable, and the other gets bC2
   * with a bC9 background. Only the selected tab's content stays visible, and the analytics event
   * is sent before the restyle.
   */
  @Override @Instrumented public void onClick(View view) {
    VdsAgent.onClick(this, view);
    if (view == smallLoanLayout) {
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
}
