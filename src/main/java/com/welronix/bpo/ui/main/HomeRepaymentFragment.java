/*
 * Shows a repayment card and opens the loans screen when it is tapped. init inflates one item with
 * "0" placeholders into the root LinearLayout. Each onResume asks the server for recent payments
 * with the argument "7". If the recent loan count is positive, the same item view is re-added and
 * filled with the repay count and total amount; otherwise it is hidden. The item view field is
 * shared between init and the response handler, so init must have run before any response arrives.
 */
package com.welronix.bpo.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.service.BorrowerInfoService;
import com.welronix.bpo.service.borrowerinfo.RecentPaymentEntity;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HomeRepaymentFragment extends BaseFragment {

    /**
     * Holds the last item inflated in init, which the response handler fills again, re-adds or
     * hides.
     */
    View repaymentItemView;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_home_repayment;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The list gets exactly one entry, so the loop inflates one item and repaymentItemView
        // ends up pointing to it.
        List<Data> datas = new ArrayList<>();

        Data repaymentData = new Data();
        // "0" fills the format arguments until the first server response replaces them.
        repaymentData.title = getResources().getString(
                R.string.homeRepayment_title, "0");
        repaymentData.summary = getResources().getString(
                R.string.homeRepayment_summary, "0");
        repaymentData.action = getResources().getString(
                R.string.homeRepayment_action);

        datas.add(repaymentData);

        // The cast requires the fragment's root view to be a LinearLayout.
        LinearLayout rootView = (LinearLayout) root;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Data data : datas) {
            // With a null parent, the layout_ attributes on the item's root are not applied; the
            // LinearLayout gives it default params when it is added.
            repaymentItemView = inflater.inflate(R.layout.item_home_repayment, null);
            // The ViewHolder constructor also makes the whole item clickable.
            ViewHolder viewHolder = new ViewHolder(repaymentItemView);
            viewHolder.tvRepaymentTitle.setText(data.title);
            viewHolder.tvRepaymentSummary.setText(data.summary);
            viewHolder.tvRepaymentAction.setText(data.action);
            repaymentItemView.setTag(data);

            rootView.addView(repaymentItemView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the card tracks changes made on other screens.
        loadRecentPayment();
    }

    private void loadRecentPayment() {
        addRequestV3("recent-payment", retrofit.create(BorrowerInfoService
                .class).recentPayment("7"), new Consumer() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                onRecentPaymentLoaded((ContentWrapper<RecentPaymentEntity>) o);
            }

            public void onRecentPaymentLoaded(@NonNull ContentWrapper<RecentPaymentEntity>
                                  recentPaymentEntityContentWrapper)
                    throws Exception {
                RecentPaymentEntity recentPaymentEntity =
                        recentPaymentEntityContentWrapper
                        .getContent();
                // A null content leaves the card as it was.
                if (recentPaymentEntity == null) {
                    return;
                }
                if (recentPaymentEntity.getRecentLoanCount() > 0) {
                    LinearLayout rootView = (LinearLayout) root;
                    // The item is removed before it is added back, because adding a view that
                    // still has a parent throws IllegalStateException.
                    rootView.removeAllViews();
                    // A fresh ViewHolder re-injects the same views and replaces the item's click
                    // listener with an equal one.
                    ViewHolder viewHolder = new ViewHolder(repaymentItemView);
                    viewHolder.tvRepaymentTitle.setText(getResources()
                            .getString(R.string.homeRepayment_title,
                                    String.valueOf(recentPaymentEntity
                                            .getRecentRepayCount())));
                    viewHolder.tvRepaymentSummary.setText(getResources()
                            .getString(R.string.homeRepayment_summary,
                                    String.valueOf(recentPaymentEntity
                                            .getTotalAmount())));
                    viewHolder.tvRepaymentAction.setText(getResources()
                            .getString(R.string.homeRepayment_action));
                    rootView.addView(repaymentItemView);
                    // Shows the item again in case an earlier response hid it.
                    repaymentItemView.setVisibility(View.VISIBLE);
                } else {
                    // 暂无获取近期的还款信息
                    repaymentItemView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Plain text holder for one card: title, summary and action label.
     */
    class Data {
        String title;
        String summary;
        String action;
    }

    class ViewHolder implements View.OnClickListener {

        @Res
        RelativeLayout layoutRoot;
        @Res
        TextView tvRepaymentTitle;
        @Res
        TextView tvRepaymentSummary;
        @Res
        TextView tvRepaymentAction;

        ViewHolder(View view) {
            AutomaticViewHolderUtil.inject(this, view);
            view.setOnClickListener(this);
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // BlankActivity gets the layout to show and the title through these two extras.
            Intent intent = new Intent(getActivity(), BlankActivity.class);
            intent.putExtra("layoutId", R.layout.activity_loans);
            intent.putExtra("title", getString(R.string.loans_title));
            startActivity(intent);
        }
    }
}
