/*
 * Shows an image captcha dialog whose typed answer is handed to a CaptchaDialogCallBack.
 * onCreateDialog builds an AlertDialog around an inner view holder. The holder loads the captcha
 * image as soon as it is created, reloads it when the image is tapped, and on the positive button
 * passes the trimmed, non-empty text to the callback without closing the dialog. The callback also
 * acts as the image-load listener, so setCallBack should be called before the dialog is created
 * for the first load to reach it.
 */
package com.solmero.android.account.register.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solmero.android.account.R;
import com.solmero.android.common.UrlBuilder;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.viewholder.AutomaticViewHolder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.NetImageView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CaptchaDialogFragment extends DialogFragment {
    private AlertDialog dialog;
    private CaptchaViewHolder viewHolder;
    private CaptchaDialogCallBack callBack;

    private String captcha;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null title is not rejected. It simply leaves the message empty, but the arguments
        // bundle itself must be set.
        final String title = getArguments().getString("title");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A null parent is passed because AlertDialog supplies its own container once the view is
        // set on the builder.
        View view = getActivity().getLayoutInflater().inflate(R.layout.drregister_dialog_captcha, null);
        viewHolder = new CaptchaViewHolder(view);
        viewHolder.setMessage(title);
        builder.setView(view);
        dialog = builder.create();
        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DR_Anim_Dialog;
        // Shows the keyboard as soon as the dialog opens and pans the window instead of resizing
        // it, so the input stays in view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // dismissCallBack is only read here, so nothing is notified unless that field holds a
        // listener.
        if (dismissCallBack != null) {
            dismissCallBack.onDismissed();
        }
    }

    class CaptchaViewHolder extends AutomaticViewHolder implements View.OnClickListener, View.OnTouchListener {

        @Res
        private NetImageView imgCaptcha;
        @Res
        private Button btnNegative;
        @Res
        private Button btnPositive;
        @Res
        private TextView tvMsg;
        @Res
        private MyEditText editCaptcha;
        @Res
        private TextView tvTip;

        public CaptchaViewHolder(View view) {
            super(view);
            // Loading here means the image request starts during onCreateView, and it uses
            // whatever callBack is set at that moment as its load listener.
            loadCaptcha();
            editCaptcha.getEditText().setOnTouchListener(this);
            imgCaptcha.setOnClickListener(this);
            btnNegative.setOnClickListener(this);
            btnPositive.setOnClickListener(this);
        }

        public void setMessage(CharSequence message) {
            tvMsg.setText(message);
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // A missing callback is only logged. The click is still handled, so refresh and cancel
            // work, but a submit goes nowhere.
            if (callBack == null) {
                Log.info(CaptchaDialogFragment.class.getSimpleName(), "callBack is null");
            }
            if (v == imgCaptcha) {
                loadCaptcha();
            } else if (v == btnPositive) {
                // The trimmed answer is kept in the field even when it is empty. An answer of only
                // spaces, for example "  ", trims to "" and is not submitted.
                captcha = editCaptcha.getText().toString().trim();
                if (!TextUtils.isEmpty(captcha) && callBack != null) {
                    callBack.onCaptchaSubmit(captcha);
                }
            } else if (v == btnNegative) {
                // Only cancel closes the dialog here. After a submit, the caller decides when to
                // dismiss it, for example after the server accepts the answer.
                CaptchaDialogFragment.this.dismiss();
            }
        }

        private void loadCaptcha() {
            imgCaptcha.setImageUrl(UrlBuilder.buildUrl(CaptchaDialogFragment.this.getString(R.string.drregister_captcha)), false, 0);
            // The listener is set again on each load, so a callback set after the first load takes
            // effect from the next refresh.
            imgCaptcha.setOnImageLoadSuccessListener(callBack);
            clearTip();
        }


        public void clearTip() {
            tvTip.setText("");
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            clearTip();
            // Returning false lets the touch continue to the edit text, so focus and the cursor
            // still work while the old tip is cleared.
            return false;
        }
    }

    /**
     * One object serves both as the submit handler and as the image-load listener.
     */
    public interface CaptchaDialogCallBack extends NetImageView.OnImageLoadSuccessListener {
        void onCaptchaSubmit(String captcha);
    }

    public void setCallBack(CaptchaDialogCallBack callBack) {
        this.callBack = callBack;
    }

    private OnDismissCallBack dismissCallBack;

    public interface OnDismissCallBack {
        void onDismissed();
    }
}
