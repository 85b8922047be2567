/*
 * Loading dialog whose cancel image button is visible only while the dialog is cancelable; tapping
 * that button cancels the dialog.
 */
package com.solmero.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.solmero.android.widgets.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LoadingDialog extends Dialog implements View.OnClickListener{
	
	private ImageButton cancelButton;
	/**
	 * Number of outstanding show requests, kept by LoadingHelper, which changes it directly.
	 */
	int requestCount;
	
	public LoadingDialog(Context context) {
		super(context, R.style.DR_Loading);
		setContentView(R.layout.drdialog_layout_loading);
		cancelButton = (ImageButton) findViewById(R.id.imgCancel);
        cancelButton.setOnClickListener(this);
	}

	@Override
	public void setCancelable(boolean b) {
	    if(b){
	        cancelButton.setVisibility(View.VISIBLE);
        }else{
	        cancelButton.setVisibility(View.GONE);
        }
		super.setCancelable(b);
	}

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Uses cancel rather than dismiss, so a cancel listener fires as well as any dismiss
        // listener.
        if(v == cancelButton){
            super.cancel();
        }
    }
}
