/*
 * A home tab holding one quick-request button, whose click logs an event and asks the hosting
 * MainActivity to show its loan products.
 */
package com.welronix.bpo.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.util.EventUtils;

public class HomeTabFragment extends BaseFragment implements View.OnClickListener {

    @Res
    TextView quickRequest;

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_home_tab;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        quickRequest.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // The cast in this branch throws a ClassCastException if the fragment is hosted by any
        // activity other than MainActivity.
        if (v == quickRequest) {
            EventUtils.onEvent(getActivity(), EventUtils.bigloanClickQuick);

            ((MainActivity) getActivity()).showLoanProducts();
        }
    }
}
