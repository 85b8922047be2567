/*
 * Shows the coupons layout and closes it from its back icon. The click runs the analytics hook
 * first, then finishes and swaps in the drpay_exit_out animation.
 */
package com.solmero.android.payments.ui;

import android.os.Bundle;
import android.view.View;

import com.solmero.android.component.BaseActivity;
import com.solmero.android.payments.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CouponsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drpay_activity_coupons);
        findView(R.id.ivBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // overridePendingTransition comes right after finish, so the custom exit animation
                // replaces the default one for this close.
                CouponsActivity.this.finish();
                CouponsActivity.this.overridePendingTransition(0, R.anim.drpay_exit_out);
            }
        });
    }
}
