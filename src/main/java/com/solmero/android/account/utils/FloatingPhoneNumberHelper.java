/*
 * Shows a full-width popup above a phone number EditText that repeats the typed text grouped as 3,
 * 4, then the rest. A TextWatcher added in the constructor drives it: non-empty text shows the
 * popup and refreshes the grouped text, and empty text hides it. The popup view is inflated and
 * measured in the constructor so a height exists before it is first shown. The field's window
 * position is read on the first keystroke and cached.
 */
package com.solmero.android.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmero.android.account.R;
import com.growingio.android.sdk.agent.VdsAgent;

public class FloatingPhoneNumberHelper {

    private View popupView;
    private PopupWindow popupWindow;
    private EditText inputField;
    private TextView displayText;
    /**
     * Filled once on the first non-empty input and never refreshed, so later moves of the field
     * are not reflected.
     */
    private int[] locationInWindow;

    public FloatingPhoneNumberHelper(@NonNull EditText inputField) {
        final Context context = inputField.getContext();
        this.inputField = inputField;
        // The callbacks run only when the text changes later, after the fields assigned below are
        // set.
        this.inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // Read at the first input instead of in the constructor, so the field has been
                    // laid out by then. The value is reused after that.
                    if (locationInWindow == null) {
                        locationInWindow = new int[2];
                        FloatingPhoneNumberHelper.this.inputField.getLocationInWindow(locationInWindow);
                    }
                    // Before the popup has been shown its height is 0, so this falls back to the
                    // height from the unspecified measure in the constructor.
                    int height = popupView.getHeight() == 0 ?
                            popupView.getMeasuredHeight() : popupView.getHeight();
                    // With TOP gravity, y is measured from the window top, so the popup's bottom
                    // meets the field's top. For example, a field at y 600 with an 80-pixel popup
                    // gives y 520.
                    showPopup(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                            locationInWindow[1] - height);
                    displayFormatted(s.toString());
                } else {
                    hidePopup();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        popupWindow = new PopupWindow(context);
        popupView = LayoutInflater.from(context)
                .inflate(R.layout.draccount_layout_phone_number_floating_window, null);
        // An UNSPECIFIED measure in both directions gives the layout's natural size without a
        // parent, which is needed for the height fallback.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        displayText = (TextView) popupView.findViewById(R.id.draccount_tv_floating);
    }

    /**
     * Does nothing while the popup is showing, so the position is applied only on the first show
     * after each hide.
     */
    public void showPopup(final int gravity, final int x, final int y) {
        if (!popupWindow.isShowing()) {
            VdsAgent.showAtLocation(popupWindow,inputField, gravity, x, y);
        }
    }

    /**
     * Groups by character position without checking digits. For example, "12345" becomes "123 45",
     * "13812345678" becomes "138 1234 5678", and three or fewer characters stay unchanged.
     */
    private void displayFormatted(String text) {
        StringBuilder result = new StringBuilder();
        if (text.length() <= 3) {
            result.append(text);
        } else if (text.length() > 3 && text.length() <= 7) {
            result.append(text.substring(0, 3));
            result.append(" ");
            result.append(text.substring(3));
        } else if (text.length() > 7) {
            result.append(text.substring(0, 3));
            result.append(" ");
            result.append(text.substring(3, 7));
            result.append(" ");
            result.append(text.substring(7));
        }
        displayText.setText(result.toString());
    }

    public void hidePopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isPopupShowing() {
        return popupWindow.isShowing();
    }
}
