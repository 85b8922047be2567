/*
 * Shows a fixed list of app screens as rows, each opening one screen when tapped. loadData builds
 * every row as a PageData through its Builder and hands the whole list over at once. bindView
 * caches a ViewHolder on each row view. The holder's click handler turns the bound PageData into
 * either a MainActivity restart at a given fragment or an explicit Intent, adding layout and title
 * extras for BlankActivity rows.
 */
package com.welronix.bpo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.common.viewholder.AutomaticViewHolder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.base.BaseListFragment;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.ui.LoanPlatformActivity;
import com.welronix.bpo.ui.auth.idcard.IDCardVerifyActivity;
import com.welronix.bpo.ui.main.HomeCalLoanLineFragment;
import com.welronix.bpo.ui.main.HomeFillingInfoFragment;
import com.welronix.bpo.ui.main.HomeNewComerFragment;
import com.welronix.bpo.ui.main.HomeSpeedLineAllWithdrawFragment;
import com.welronix.bpo.ui.main.HomeSpeedLinePartWithdrawFragment;
import com.welronix.bpo.ui.main.HomeSpeedLineReviewDoneFragment;
import com.welronix.bpo.ui.main.HomeSpeedLineReviewingFragment;
import com.welronix.bpo.ui.main.HomeThirdRecommendProductFragment;
import com.welronix.bpo.ui.main.MainActivity;
import com.welronix.bpo.ui.mine.MineFragment;
import com.welronix.bpo.ui.quota.CalculationActivity;
import com.welronix.bpo.ui.withdraw.PaymentPlanActivity;
import com.welronix.bpo.ui.withdraw.WithDrawDetailActivity;
import com.welronix.bpo.ui.withdraw.WithdrawActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面入口
 */
public class PageGuideFragment extends BaseListFragment<PageGuideFragment.PageData> {

    /**
     * android.R.layout.simple_list_item_1 has a TextView as its root, and the ViewHolder relies on
     * this when it casts the row view.
     */
    public PageGuideFragment() {
        super(android.R.layout.simple_list_item_1);
    }

    /**
     * The paging arguments are not used: every call builds the same full list and reports
     * list.size() to onDataLoaded, so one load returns all rows.
     */
    @Override
    protected void loadData(int nextIndex, int pageSize, long reqTimeMillis) {

        List<PageData> list = new ArrayList<>();
        list.add(new PageData.Builder(MainActivity.class).fragment(HomeNewComerFragment.class).title("首页新用户开始").build());
        list.add(new PageData.Builder(MainActivity.class).fragment(HomeCalLoanLineFragment.class).title("额度计算中").build());
        list.add(new PageData.Builder(MainActivity.class).fragment(HomeSpeedLineReviewingFragment.class).title("部分产品审核").build());
        list.add(new PageData.Builder(MainActivity.class).fragment(HomeThirdRecommendProductFragment.class).title("优选额度推荐产品").build());
        list.add(new PageData.Builder(MainActivity.class).fragment(HomeSpeedLineReviewDoneFragment.class).title("额度所有产品都有结果").build());
        list.add(new PageData.Builder(MainActivity.class).fragment(HomeThirdRecommendProductFragment.class).title("优选额度推荐产品").build());
        list.add(new PageData.Builder(MainActivity.class).fragment(HomeSpeedLinePartWithdrawFragment.class).title("提走部分-无待还页面").build());
        list.add(new PageData.Builder(MainActivity.class).fragment(HomeSpeedLineAllWithdrawFragment.class).title("提走所有").build());
        list.add(new PageData.Builder(MainActivity.class).fragment(HomeFillingInfoFragment.class).title("资料填写中").build());
        // BlankActivity rows carry a layout resource, which the click handler sends as the
        // "layoutId" extra along with the title.
        list.add(new PageData.Builder(BlankActivity.class).title("登陆").layoutRes(R.layout.activity_login_sample).build());
        list.add(new PageData.Builder(CalculationActivity.class).title("额度测算").build());
        list.add(new PageData.Builder(WithdrawActivity.class).title("提现").build());
        list.add(new PageData.Builder(PaymentPlanActivity.class).title("还款计划").build());
        list.add(new PageData.Builder(LoanPlatformActivity.class).titleRes(R.string.lp_label).build());
        list.add(new PageData.Builder(BlankActivity.class).title("芝麻信用").layoutRes(R.layout.activity_login_sample).build());
        list.add(new PageData.Builder(BlankActivity.class).titleRes(R.string.loans_title).layoutRes(R.layout.activity_loans).build());
        // title(getString(...)) and titleRes(...) both end with a resolved string, but titleRes
        // reads it through DRApplication.getInstance() and not through this fragment.
        list.add(new PageData.Builder(IDCardVerifyActivity.class).title(getString(R.string.idCardVerify_title)).build());
        list.add(new PageData.Builder(BlankActivity.class).titleRes(R.string.contactsVerify_contact).layoutRes(R.layout.activity_contacts_verify).build());
        list.add(new PageData.Builder(BlankActivity.class).titleRes(R.string.loanDetailA_title).layoutRes(R.layout.activity_loan_detail_a).build());
        list.add(new PageData.Builder(BlankActivity.class).titleRes(R.string.loanDetailInfo_title).layoutRes(R.layout.activity_loan_detail_info).build());
        list.add(new PageData.Builder(BlankActivity.class).title("借款详情B").layoutRes(R.layout.activity_loan_detail_b).build());
        list.add(new PageData.Builder(LoanPlatformActivity.class).title(getString(R.string.lp_label)).build());
        list.add(new PageData.Builder(WithDrawDetailActivity.class).title("提现").build());
        list.add(new PageData.Builder(PaymentPlanActivity.class).title("还款计划").build());
        list.add(new PageData.Builder(MainActivity.class).title("我的").fragment(MineFragment.class).build());
        list.add(new PageData.Builder(BlankActivity.class).title("微博登陆").layoutRes(R.layout.activity_login_sample).build());
        list.add(new PageData.Builder(BlankActivity.class).layoutRes(R.layout.activity_mobile_phone).titleRes(R.string.mobilePhone_title).build());
        list.add(new PageData.Builder(BlankActivity.class).layoutRes(R.layout.activity_login_sample).title("服务器切换").build());

        onDataLoaded(list.size(), list, nextIndex, reqTimeMillis);
    }

    @Override
    public void bindView(Context ctx, View view, PageData model, int pos) {
        // The holder lives in the view's tag, so a recycled row view reuses its holder and only
        // rebinds the model.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        holder.bind(model);
    }

    class ViewHolder extends AutomaticViewHolder implements View.OnClickListener {
        private TextView titleView;
        private PageData data;

        public ViewHolder(View view) {
            super(view);
            // The click listener is set once here and reads whichever PageData was bound last.
            this.titleView = (TextView) view;
            view.setOnClickListener(this);
        }

        public void bind(PageData data) {
            // A null model leaves the earlier data and text in place.
            if (data != null) {
                this.data = data;
                titleView.setText(data.title);
                titleView.setTextColor(Color.BLACK);
            }
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            // The click is reported to the GrowingIO agent before any navigation.
            VdsAgent.onClick(this, v);

            if (data == null || data.activityClass == null) {
                return;
            }
            Intent it = new Intent();
            it.setClass(PageGuideFragment.this.getContext(), data.activityClass);
            if (data.fragmentClass != null) {
                it.putExtra("fragment_class_name", data.fragmentClass.getName());
            }
            // Every MainActivity row in loadData sets a fragment class, which this branch needs
            // because it calls getName() on it. It restarts MainActivity through
            // restartActivityAtFragment and does not start the Intent.
            if (data.activityClass == MainActivity.class) {
                MainActivity.restartActivityAtFragment(PageGuideFragment.this.getActivity(), data.fragmentClass.getName());
            } else {
                // Layout and title extras are added only for BlankActivity rows with a non-zero
                // layout; for example, the "登陆" row sends layoutId R.layout.activity_login_sample,
                // while CalculationActivity gets a bare Intent.
                if (data.layoutRes != 0 && data.activityClass == BlankActivity.class) {
                    it.putExtra("layoutId", data.layoutRes);
                    it.putExtra("title", data.title);
                }
                PageGuideFragment.this.startActivity(it);
            }
        }
    }

    /**
     * Describes one row: the activity to open, an optional fragment, a layout resource where 0
     * means none, and the row text.
     */
    static class PageData {
        Class activityClass;
        Class fragmentClass;
        int layoutRes;
        String title;

        private PageData(Class activityClass) {
            this.activityClass = activityClass;
        }

        /**
         * Fills in a single PageData in place; build returns that same object and not a copy, so a
         * setter called after build still changes it.
         */
        static class Builder {
            private PageData pageData;

            Builder(Class activityClass) {
                pageData = new PageData(activityClass);
            }

            Builder fragment(Class fragmentClass) {
                pageData.fragmentClass = fragmentClass;
                return this;
            }

            Builder title(String title) {
                pageData.title = title;
                return this;
            }

            Builder titleRes(@StringRes int resId) {
                // Resolves the string at build time through the application, so it relies on
                // DRApplication.onCreate having set the instance.
                pageData.title = DRApplication.getInstance().getString(resId);
                return this;
            }

            Builder layoutRes(@LayoutRes int layoutRes) {
                pageData.layoutRes = layoutRes;
                return this;
            }

            PageData build() {
                return pageData;
            }
        }

    }
}
