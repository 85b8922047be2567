/*
 * Presents a bottom sheet menu that asks the user to receive a captcha by SMS or by voice call.
 * The host sets an OnMenuItemClickListener and shows the sheet. One onClick handles all three
 * buttons: it closes the sheet and passes the choice to the listener. The listener is a plain
 * field, so a fresh or recreated instance reports nothing until it is set again.
 */
package com.solmero.android.account.register.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.account.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CaptchaBottomMenuDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public static CaptchaBottomMenuDialogFragment newInstance() {
        return new CaptchaBottomMenuDialogFragment();
    }

    public CaptchaBottomMenuDialogFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it is in onCreate and not
        // onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.DR_BottomSheetDialog);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each button id below must exist in this layout, or findViewById returns null and setting
        // the listener throws.
        View view = inflater.inflate(R.layout.draccount_dialog_captcha_bottom_menu, container, false);
        view.findViewById(R.id.btnSmsCaptcha).setOnClickListener(this);
        view.findViewById(R.id.btnVoiceCaptcha).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        return view;
    }

    /**
     * Callback for the two delivery choices. Cancel has no method, so the host only learns of it
     * through the sheet closing.
     */
    public interface OnMenuItemClickListener {
        void onSmsCaptchaClick();

        void onVoiceCaptchaClick();
    }

    private OnMenuItemClickListener onMenuItemClickListener;

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Every button calls dismissAllowingStateLoss() before the listener. Cancel only calls it. A null listener means
        // a choice is not passed on.
        if (v.getId() == R.id.btnSmsCaptcha) {
            // Allowing state loss lets the sheet close even after the activity has saved its
            // state, where plain dismiss() would throw.
            dismissAllowingStateLoss();
            if (onMenuItemClickListener != null) {
                onMenuItemClickListener.onSmsCaptchaClick();
            }
        } else if (v.getId() == R.id.btnVoiceCaptcha) {
            dismissAllowingStateLoss();
            if (onMenuItemClickListener != null) {
                onMenuItemClickListener.onVoiceCaptchaClick();
            }
        } else {
            dismissAllowingStateLoss();
        }
    }
}
