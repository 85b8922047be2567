/*
 * Lists per-bank payment limits as a single unpaged list. The list view setup creates the bank
 * service, and loadData issues one request for all limits. handleContent then unwraps the response
 * and hands it to the base list's onDataLoaded, and bindView fills each row through a holder
 * cached on the row view. Detaching clears the shared bank icon cache.
 */
package com.welronix.bpo.ui.withdraw;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmero.android.common.viewholder.AutomaticViewHolder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseListFragment;
import com.welronix.bpo.common.MappingUtil;
import com.welronix.bpo.service.bankcard.BankService;
import com.welronix.bpo.service.bankcard.BanksEntity;
import com.welronix.bpo.util.Formatter;

import java.util.List;

public class BanksAmountLimitFragment extends BaseListFragment<BanksEntity.BankAmountLimitEntity> {

    private BankService bankService;

    public BanksAmountLimitFragment() {
        super(false, R.layout.list_item_banks_amount_limit);
    }

    @Override
    protected void onListViewReady(ListView lv) {
        super.onListViewReady(lv);
        // loadData calls this service, so it relies on this setup having run first.
        bankService = retrofit.create(BankService.class);
    }


    @Override
    protected void loadData(int pageNo, int pageSize, long time) {

        // The request takes no paging arguments: pageNo and time are only carried through to
        // handleContent, and pageSize is unused.
        addRequest("fastpay/getAmountLimit", bankService.getBanksAmountLimit(), wrapper -> handleContent(pageNo, time, wrapper));
    }

    private void handleContent(int pageNo, long time, ContentWrapper wrapper) throws Exception {
        BanksEntity bankAmountLimitEntities = (BanksEntity) wrapper.getContent();
        List<BanksEntity.BankAmountLimitEntity> banks = null;
        if (bankAmountLimitEntities != null && bankAmountLimitEntities.getData() != null) {
            banks = bankAmountLimitEntities.getData();
        }

        // Null content or a null data list reports a count of 0 with a null list; otherwise the
        // count is the full list size, so 12 banks gives 12.
        onDataLoaded(banks == null ? 0L : banks.size(), banks, pageNo, time);
    }

    @Override
    public void bindView(Context context, View convertView, BanksEntity.BankAmountLimitEntity item, int position) {
        // The holder is created once per row view and stored in its tag, so a recycled view reuses
        // it.
        ViewHolder vh = (ViewHolder) convertView.getTag();
        if (vh == null) {
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        vh.bind(item);
    }

    @Override
    public void onDetach() {
        MappingUtil.clearBankIconCache();
        super.onDetach();
    }

    class ViewHolder extends AutomaticViewHolder {

        @Res
        private ImageView imgBank;
        @Res
        private TextView tvName;
        @Res
        private TextView tvDesc;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(BanksEntity.BankAmountLimitEntity banks) {
            // A null item leaves the row's views as they were.
            if (banks != null) {
                imgBank.setBackgroundResource(MappingUtil.getBankIconRes(banks.getBankName()));
                tvName.setText(banks.getBankName());
                // The three limits fill banks_amount_limit_desc in the order single, daily and
                // monthly, each formatted by Formatter.formatYuan.
                tvDesc.setText(BanksAmountLimitFragment.this.getString(R.string.banks_amount_limit_desc,
                    Formatter.formatYuan(banks.getMaxSingleAmount()),
                    Formatter.formatYuan(banks.getMaxDayAmount()),
                    Formatter.formatYuan(banks.getMaxMonthAmount())));
            }
        }
    }
}
