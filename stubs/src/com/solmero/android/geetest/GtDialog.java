// Stand-in for the in-house Geetest dialog (com.solmero.android.geetest, not in the tree and not
// served). Geetest is a third-party captcha service that is not rebuilt here: this plain dialog
// shows one "Verify" button (id android.R.id.button1); tapping it passes the check and hands a
// GtResult built from the server's challenge to the listener, as the service would.
package com.solmero.android.geetest;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GtDialog extends Dialog {

    public interface GtListener {
        void onReady();

        void onResult(Boolean success);

        void onValidateResult(boolean success, GtResult result);
    }

    private final String challenge;
    private GtListener gtListener;

    public GtDialog(Activity activity, String gt, String challenge, boolean success) {
        super(activity);
        this.challenge = challenge;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText("Security check");
        layout.addView(title);
        Button verify = new Button(activity);
        verify.setId(android.R.id.button1);
        verify.setText("Verify");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
        layout.addView(verify);
        setContentView(layout);
    }

    public void setGtListener(GtListener gtListener) {
        this.gtListener = gtListener;
    }

    @Override
    public void show() {
        super.show();
        if (gtListener != null) {
            gtListener.onReady();
        }
    }

    final void validate() {
        GtResult result = new GtResult();
        result.challenge = challenge;
        result.validate = "validate_" + challenge;
        result.seccode = result.validate + "|jordan";
        dismiss();
        if (gtListener != null) {
            gtListener.onResult(true);
            gtListener.onValidateResult(true, result);
        }
    }
}
