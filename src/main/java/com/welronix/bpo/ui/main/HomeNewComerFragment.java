/*
 * Shows the home card for a new borrower: a loan button, a rolling notice line, a fixed line
 * amount and a two-tab switch between small-loan and big-loan content. A click on the loan button
 * is tracked first. A signed-in user then triggers a server switch request whose answer chooses
 * between LoanPlatformActivity and CalculationActivity; anyone else is sent to login. The notice
 * animation runs only between onResume and onPause. The tab state that clicks change is put back
 * to the small-loan tab each time onHiddenChanged reports the fragment shown again.
 */
package com.welronix.bpo.ui.main;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.borrowerinfo.SwitchController;
import com.welronix.bpo.service.draccount.DRAccountUtils;
import com.welronix.bpo.ui.LoanPlatformActivity;
import com.welronix.bpo.ui.quota.CalculationActivity;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;
import com.welronix.bpo.widget.NoticeAnimTextView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;

public class HomeNewComerFragment extends BaseFragment implements
        View.OnClickListener {

    @Res
    private TextView tvIWant2Loan;
    @Res
    private NoticeAnimTextView tvLoanSuccessUser;
    @Res
    private TextView tvLoanLine;

    @Res
    LinearLayout bigLoanLayout, smallLoanLayout;
    @Res
    LinearLayout bigLoanContent, smallLoanContent;
    @Res
    TextView bigLoan, smallLoan;

    @Override
    protected int getContentViewResId() {
        // Whichever layout the flag selects must contain every @Res view below, or init fails on a
        // null field.
        return Constants.debugEnabled ? R.layout.fragment_home_new_comer : R.layout
                .fragment_small_home_new_comer;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tvIWant2Loan.setOnClickListener(this);

        // The line amount is the fixed value 10000.0 run through Formatter.formatGrouped, not a
        // server value.
        tvLoanLine.setText(Formatter.formatGrouped(10000.0));
        smallLoanLayout.setOnClickListener(this);
        bigLoanLayout.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startNoticeAnim in onResume, so the notice only animates while the fragment
        // is in the resumed state.
        tvLoanSuccessUser.stopNoticeAnim();
    }

    @Override
    public void onResume() {
        super.onResume();
        tvLoanSuccessUser.startNoticeAnim();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The GrowingIO agent is told of the click before the fragment's own handling.
        VdsAgent.onClick(this, v);
        // Views are matched by reference against the injected fields, so only the four views given
        // this listener in init take part.
        if (v == tvIWant2Loan) {
            EventUtils.trackEvent(getActivity(), EventUtils.loanClick);
            if (DRAccountUtils.isLoggedIn()) {
                routeToEntryPage();
            } else {
                DRAccountUtils.startLogin(getActivity());
            }
        } else if (v == smallLoanLayout) {
            EventUtils.trackEvent(getActivity(), EventUtils.homeSloanClick);
            // The selected tab gets color bC4 and the left-rounded drawable, and the other tab
            // gets bC2 on a plain bC9 background; the big-loan branch below mirrors this.
            smallLoan.setTextColor(ContextCompat.getColor(getContext(), R.color
                    .bC4));
            smallLoanLayout.setBackgroundResource(R.drawable
                    .tab_rectangle_left);
            bigLoan.setTextColor(ContextCompat.getColor(getContext(), R.color
                    .bC2));
            bigLoanLayout.setBackgroundResource(R.color.bC9);
            smallLoanContent.setVisibility(View.VISIBLE);
            bigLoanContent.setVisibility(View.GONE);
        } else if (v == bigLoanLayout) {
            EventUtils.trackEvent(getActivity(), EventUtils.homeBloanClick);
            smallLoan.setTextColor(ContextCompat.getColor(getContext(), R.color
                    .bC2));
            smallLoanLayout.setBackgroundResource(R.color.bC9);
            bigLoan.setTextColor(ContextCompat.getColor(getContext(), R.color
                    .bC4));
            bigLoanLayout.setBackgroundResource(R.drawable
                    .tab_rectangle_right);
            smallLoanContent.setVisibility(View.GONE);
            bigLoanContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重新显示时恢复为小额贷款选项卡
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The reset runs only when the fragment becomes visible and all six tab views are set; if
        // any is still null, nothing changes.
        if (!hidden && (smallLoan != null) && (smallLoanLayout != null) &&
                (bigLoan !=
                        null) && (bigLoanLayout != null) && (smallLoanContent !=
                null) &&
                (bigLoanContent != null)) {
            // Same restyling as the small-loan click branch, but no event is tracked.
            smallLoan.setTextColor(ContextCompat.getColor(getContext(), R.color
                    .bC4));
            smallLoanLayout.setBackgroundResource(R.drawable
                    .tab_rectangle_left);
            bigLoan.setTextColor(ContextCompat.getColor(getContext(), R.color
                    .bC2));
            bigLoanLayout.setBackgroundResource(R.color.bC9);
            smallLoanContent.setVisibility(View.VISIBLE);
            bigLoanContent.setVisibility(View.GONE);
        }
    }

    private void routeToEntryPage() {
        // hideLoading is called in onSwitchLoaded, which runs when the response reaches the
        // consumer.
        showLoading();
        addRequestV3("init-Quota", retrofit.create(BorrowerInfoService.class)
                .switchController("entryPage"),
                new Consumer() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {

                        // The unchecked cast depends on switchController returning content of type
                        // SwitchController.
                        onSwitchLoaded((ContentWrapper<SwitchController>) o);

                    }

                    public void onSwitchLoaded(@NonNull ContentWrapper<SwitchController>
                                          content) throws
                            Exception {
                        hideLoading();
                        SwitchController switchEntity = content.getContent();
                        // With no switch data, the user gets the ordinary CalculationActivity
                        // page.
                        if (switchEntity == null) {
                            startActivity(CalculationActivity.class);
                            return;
                        }
                        // Boolean.valueOf(String) is true only for "true" in any case; for example
                        // "TRUE" gives true and CalculationActivity, while "1" or null gives false
                        // and the whitelist check.
                        boolean entryPage = Boolean.valueOf(switchEntity.getEntryPage());
                        if (!entryPage) {
                            // 如果不是普通进入页面 ,判断设备是否在白名单里
                            List<String> androidId = switchEntity.getAndroidId();
                            // The list is iterated directly, so it must be non-null whenever the
                            // entry-page flag is false.
                            for (String deviceId : androidId) {
                                // deviceId为"0.0.0"或者等于本机的androidId
                                if ("0.0.0".equals(deviceId) || ContextUtils
                                        .getAndroidId
                                                (AppContext
                                                        .getContext())
                                        .equals(deviceId)) {
                                    // 白名单,进入借款平台页面
                                    startActivity(LoanPlatformActivity.class);
                                    // Returning at the first match stops the loop, so a device
                                    // named once, or the "0.0.0" entry, is enough; with no match
                                    // the loop ends and CalculationActivity is started.
                                    return;
                                }
                            }
                            // 普通用户,进入普通页面
                            startActivity(CalculationActivity.class);
                        } else {
                            // 普通用户,进入普通页面
                            startActivity(CalculationActivity.class);
                        }
                    }
                });
    }
}
