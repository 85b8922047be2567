/*
 * Lists the supported banks, fetched from the server as a map from key to display name, and
 * returns the tapped bank to the calling activity. loadData requests the map only while
 * banksAcronym is null. onBanksLoaded stores the map and passes its keys on as list items, and
 * bindView looks up each key's value for display. A row tap sets RESULT_OK with a "bankName" extra
 * holding the shown text, then goes back.
 */
package com.welronix.bpo.ui.auth.creditcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmero.android.network.ContentWrapper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.base.BaseListFragment;
import com.welronix.bpo.service.bankcard.BankService;
import com.welronix.bpo.service.bankcard.SupportBanksEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SupportBanksFragment extends BaseListFragment<String> {

    private BankService bankService;
    private Map<String, String> banksAcronym;

    public SupportBanksFragment() {
        // Each row uses android.R.layout.simple_list_item_1, whose root is a TextView;
        // ViewHolder's cast depends on that.
        super(false, android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onListViewReady(ListView listView) {
        super.onListViewReady(listView);
        // bankService is assigned here, and loadData uses it to fetch the banks.
        bankService = retrofit.create(BankService.class);
    }

    @Override
    protected void loadData(int page, int countPerPage, long timestamp) {
        // The whole map arrives in one response, so any later load call, such as for a further
        // page, shows the empty view instead of requesting again.
        if (banksAcronym != null) {
            showEmptyView();
        } else {
            requestList("bank-acronyms",
                    bankService.getSupportBanks(),
                    wrapper -> onBanksLoaded(page, timestamp, wrapper));
        }
    }

    private void onBanksLoaded(int page, long timestamp,
                               ContentWrapper wrapper) throws Exception {
        SupportBanksEntity data = (SupportBanksEntity) wrapper.getContent();
        banksAcronym = data.getBanksAcronym();
        // Row order follows the key iteration order of whatever Map the entity returns, and the
        // count passed on is the number of keys.
        Set<String> keys = banksAcronym.keySet();
        List<String> banksAcronymList = new ArrayList<>();
        for (String name : keys) {
            banksAcronymList.add(name);
        }
        onDataLoaded(banksAcronymList.size(), banksAcronymList, page, timestamp);
    }

    @Override
    public void bindView(Context context, View view, String bankName, int position) {
        // The holder is cached in the view's tag, so a recycled row keeps one holder and one click
        // listener.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        holder.bindBankName(bankName);
    }

    class ViewHolder implements View.OnClickListener {

        private TextView label;

        public ViewHolder(View view) {
            label = (TextView) view;
            view.setOnClickListener(this);
        }

        public void bindBankName(String bankName) {
            // The row shows the map's value for the key, not the key itself, and the click handler
            // returns this displayed text.
            label.setText(banksAcronym.get(bankName));
            label.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            Intent intent = new Intent();
            intent.putExtra("bankName", label.getText().toString());
            // The result must be set before back navigation finishes the activity, or the caller
            // would not receive it.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().onBackPressed();
        }
    }
}
