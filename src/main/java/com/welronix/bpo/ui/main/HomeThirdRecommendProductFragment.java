/*
 * Shows a home-screen card with the borrower's usable quota, a small/large loan toggle and a paged
 * list of recommended platforms. init wires the click listeners, builds the platform service and
 * the empty shared platforms list, then fires two independent requests. The quota response fills
 * tvUsableLine. The platform response appends to platforms, builds the Adapter, links the tabs and
 * calls refreshTabs. The Adapter fixes its page count when it is built, so platforms must already
 * be filled before it is created.
 */
package com.welronix.bpo.ui.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.borrowerinfo.OverviewEntity;
import com.welronix.bpo.service.platform.PlatformEntity;
import com.welronix.bpo.service.platform.PlatformService;
import com.welronix.bpo.ui.LoanPlatformActivity;
import com.welronix.bpo.ui.main.thirdpartplatform.ProductionFragment;
import com.welronix.bpo.ui.quota.CalculationActivity;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;

import java.util.ArrayList;
import java.util.List;

public class HomeThirdRecommendProductFragment extends BaseFragment implements View.OnClickListener {

    @Res
    private TextView tvUsableLine;
    @Res
    private TextView tvRecommendProduct;
    @Res
    private ViewPager viewPager;
    @Res
    private TabLayout tabLayout;
    @Res
    private TextView tvMention;
    @Res
    private TextView tvLoanNow;
    @Res
    TextView smallLoan;
    @Res
    LinearLayout smallLoanLayout;
    @Res
    TextView bigLoan;
    @Res
    LinearLayout bigLoanLayout;
    @Res
    LinearLayout smallLoanContent;
    @Res
    LinearLayout bigLoanContent;

    private Adapter adapter;

    private PlatformService platformService;

    private List<PlatformEntity.PlatformInfo> platforms;

    @Override
    protected int getContentViewResId() {
        if (Constants.debugEnabled) {
            return R.layout.fragment_home_third_recommend_product;
        } else {
            return R.layout.fragment_small_home_third_recommend_product;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tvMention.setOnClickListener(this);
        tvLoanNow.setOnClickListener(this);
        smallLoanLayout.setOnClickListener(this);
        bigLoanLayout.setOnClickListener(this);
        // Platform requests go to a separate host, while loadOverview uses the inherited retrofit.
        platformService = DRApplication.createRetrofit(Constants.HOST.getLoanRiverHost()).create(PlatformService.class);
        // The list must exist before loadPlatforms runs, because showPlatforms appends to it
        // rather than replacing it.
        platforms = new ArrayList<>();
        loadOverview();
        loadPlatforms();
    }


    /**
     * 点击事件：立即借款、额度测算，以及小额贷款和大额贷款的切换
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        // The analytics hook runs for every click before the branch dispatch.
        VdsAgent.onClick(this, v);
        if (v == tvLoanNow) {
            EventUtils.trackGetLoanClick(getActivity());
            startActivity(LoanPlatformActivity.class);
        } else if (v == tvMention) {
            startActivity(CalculationActivity.class);
        } else if (v == smallLoanLayout) {
            EventUtils.trackEvent(getActivity(), EventUtils.homeSloanClick);
            // Selecting small loan highlights its tab with bC4 and the left rounded background. It
            // dims the other tab with bC2 and a plain bC9 background, then shows only the small
            // loan content. The big-loan branch mirrors this exactly.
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

    /**
     * 加载额度数据
     */
    private void loadOverview() {
        BorrowerInfoService service = retrofit.create(BorrowerInfoService.class);
        // The "borrow-accounts/self" request delivers its wrapped result to showUsableQuota.
        addRequestV3("borrow-accounts/self", service.checkingProcess("LOANRIVER"), this::showUsableQuota);
    }

    /**
     * 显示可用额度
     */
    private void showUsableQuota(ContentWrapper<OverviewEntity> response) throws Exception {
        OverviewEntity entity = response.getContent();
        // If the content is null, the text is cleared instead of keeping an earlier value.
        tvUsableLine.setText(entity != null ? Formatter.formatGrouped(entity.getAlternativeQuota()) : null);
    }


    /**
     * 加载推荐产品数据
     */
    private void loadPlatforms() {
        addRequestV3("get-platformInfo",
                platformService.getPlatformInfo("lr-app-smallads"), this::showPlatforms);
    }

    /**
     * 显示推荐产品信息
     *
     * @param response 后台返回产品信息
     */
    private void showPlatforms(ContentWrapper<PlatformEntity> response) throws Exception {
        PlatformEntity platformEntity = response.getContent();
        if (platformEntity != null && platformEntity.getList() != null) {
            List<PlatformEntity.PlatformInfo> otherPlatforms = platformEntity.getList();
            if (otherPlatforms != null) {
                // New entries are appended, and each response rebuilds the adapter from the whole
                // accumulated list.
                this.platforms.addAll(otherPlatforms);
                adapter = new Adapter(getChildFragmentManager(), platforms);
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                // refreshTabs dereferences adapter, so it must be called only after the adapter
                // has been assigned, as it is here.
                refreshTabs();
            }
        }
    }


    private void refreshTabs() {
        int productCount = platforms.size();
        // With no products, the header, pager and tabs are all hidden. With any products, the
        // header shows the count through the format string.
        if (productCount > 0) {
            tvRecommendProduct.setVisibility(View.VISIBLE);
            tvRecommendProduct.setText(getString(R.string.homeThirdRecommendProduct_countFormat, productCount));
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tvRecommendProduct.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    class Adapter extends FragmentPagerAdapter {
        private Fragment[] fragments;
        private int pageCount;

        public Adapter(FragmentManager fm, List<PlatformEntity.PlatformInfo> entities) {
            super(fm);
            // 每页最多显示4个产品
            pageCount = (int) Math.ceil(entities.size() / 4f);
            fragments = new ProductionFragment[pageCount];
        }

        @Override
        public Fragment getItem(final int position) {
            // Each position's fragment is cached in the array, so repeated calls for a page return
            // the same instance and build its arguments only once.
            Fragment fragment = fragments[position];
            if (fragment == null) {
                fragment = new ProductionFragment();
                Bundle bundle = new Bundle();
                // Worked example: for position 2 with 9 platforms, index starts at 8. The loop
                // adds only item 8 and stops at size, so the last page can hold fewer than four
                // items.
                int index = position * 4;
                int count = 0;
                ArrayList<PlatformEntity.PlatformInfo> production = new ArrayList<>();
                // This reads the outer platforms field rather than the constructor argument. In
                // this file both refer to the same list.
                int size = platforms.size();
                while (count < 4 && index < size) {
                    final PlatformEntity.PlatformInfo entity = platforms.get(index);
                    production.add(entity);
                    count++;
                    index++;
                }
                bundle.putSerializable("production", production);
                fragment.setArguments(bundle);
                fragments[position] = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count is fixed at construction, so the pager sees list growth only through a new
            // Adapter.
            return pageCount;
        }
    }
}
