/*
 * Shows a payment plan screen without the toolbar layout. It fills the plan container with ten
 * rows and opens the date picker from the change control.
 */
package com.welronix.bpo.ui.withdraw;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;

public class PaymentPlanActivity extends BaseFragmentActivity {

    @Res
    TextView tvPaymentDate;
    @Res
    ViewGroup layoutPaymentPlan;
    @Res
    View tvChange;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_payment_plan;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        for (int i = 0; i < 10; i++) {
            // Inflating with a null parent means the row root's layout attributes are not applied;
            // addView gives each row the container's default layout params.
            View view = getLayoutInflater().inflate(R.layout.item_payment_plan, null);
            layoutPaymentPlan.addView(view);
        }
        tvChange.setOnClickListener(this::onChangeClicked);
    }

    private void onChangeClicked(View view) {
        // No payment type extra is passed, so the date screen runs in its type 0 mode.
        openActivity(PaymentDateActivity.class);
    }

    @Override
    protected boolean hasToolbarLayout() {
        return false;
    }
}
