/*
 * Click handler that reports each click to VdsAgent, then dismisses its dialog only when that
 * dialog's canceledOnTouchOutside flag is set.
 */
package com.solmero.android.dialog;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CanceledOnTouchOutsideListener implements View.OnClickListener {
    private CommonDialog dialog;
    
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (dialog.canceledOnTouchOutside) {
            dialog.dismiss();
        }
    }
}
