/*
 * Shows a paged list of banks with their single, daily and monthly payment limits. The constructor
 * gives the base list fragment the request tag and the row layout. loadData fetches each page from
 * the card-limit URL and passes the rows to onDataLoaded. bindView then fills each row through an
 * ItemViewHolder cached in the row view's tag, with its widgets filled through the @Res
 * annotations.
 */
package com.solmero.android.payments.ui.bank;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmero.android.common.viewholder.AutomaticViewHolder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.payments.R;
import com.solmero.android.payments.base.DRPayBaseListFragment;
import com.solmero.android.payments.net.PaymentsRequest;
import com.solmero.android.payments.net.content.BankAmountLimit;
import com.solmero.android.payments.utils.BankIconUtils;

import io.reactivex.functions.Consumer;

public class BankAmountLimitFragment extends DRPayBaseListFragment<BankAmountLimit.Data> {

    public BankAmountLimitFragment() {
        super(false, "bankAmountLimit", R.layout.drpay_list_item_bank_limit);
    }

    @Override
    protected void initListView(ListView listView) {
        super.initListView(listView);
        getActionBar().setTitle(R.string.drpay_xmlBindBank_supportBanks);
        // The footer is inflated with no parent and added once, below all rows, when the list is
        // set up.
        View footer = View.inflate(getActivity(), R.layout.drpay_list_item_footer_bank_amount_limit, null);
        getListView().addFooterView(footer);
    }

    @Override
    protected void loadData(final int page, int pageSize, final long tag) {
        // A new Retrofit service is created on every page load.
        PaymentsRequest paymentsRequest = NetworkFactory.getRetrofit().create(PaymentsRequest.class);
        addRequest("bankAmountLimit", paymentsRequest.
                bankAmountLimit(getString(R.string.drpay_card_limit_url), page, pageSize), new Consumer<ContentWrapper<BankAmountLimit>>() {

            @Override
            public void accept(ContentWrapper<BankAmountLimit> wrapper) throws Exception {
                // The row count passed on is the size of this page's data list, with the page and
                // tag passed back as given.
                onDataLoaded(wrapper.getContent().getData().size(), wrapper.getContent().getData(), page, tag, false);
            }
        });
    }

    @Override
    public void bindView(Context context, View view, BankAmountLimit.Data data, int position) {
        // The holder is stored in the view's tag, so a recycled row reuses its widget lookups.
        ItemViewHolder hv = (ItemViewHolder) view.getTag();
        if(hv == null) {
            hv = new ItemViewHolder(view);
            view.setTag(hv);
        }
        hv.bind(data);
    }

    // Whole multiples of 10000 are shown in units of ten thousand
    private String formatAmount(int amount) {
        // 50000 becomes "5" plus the ten-thousand suffix, 25000 stays "25000", and 0 is a multiple
        // too, so it shows "0" with the suffix.
        if(amount % 10000 == 0) {
            return String.valueOf(amount / 10000) + getString(R.string.drpay_rmbBlankWan);
        }
        return String.valueOf(amount);
    }

    class ItemViewHolder extends AutomaticViewHolder {
        @Res
        private ImageView imgIcon;
        @Res
        private TextView txtName;
        @Res
        private TextView txtMonth;
        @Res
        private TextView txtDay;
        @Res
        private TextView txtSingle;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        void bind(BankAmountLimit.Data data) {
            int single = data.getMaxSingleAmount();
            int day = data.getMaxDayAmount();
            int month = data.getMaxMonthAmount();
            txtName.setText(data.getBankName());
            // The icon is chosen from the bank name, not from an id.
            int iconId = BankIconUtils.getBankIconByLimit(data.getBankName());
            imgIcon.setImageResource(iconId);
            txtSingle.setText(formatAmount(single));
            txtDay.setText(formatAmount(day));
            txtMonth.setText(formatAmount(month));
        }
    }

}
