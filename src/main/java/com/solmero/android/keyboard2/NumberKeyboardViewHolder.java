/*
 * Builds a numeric keypad from the drk_number_layout resource and turns its button events into
 * calls on an OnKeyboardActionListener. Tagged grid keys send their tag through onTextAction,
 * while the delete, enter and hide buttons send fixed codes through onKeyAction. setKeyboardType
 * reconfigures the dot and 00 keys for each input style. Holding delete repeats its code through a
 * Handler until release. setActionListener must be called before any key is pressed, because every
 * event path calls the listener directly.
 */
package com.solmero.android.keyboard2;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * the handler to handle keyboard event like like OnClick or OnTouch.
 */
class NumberKeyboardViewHolder implements OnClickListener, OnLongClickListener, OnTouchListener, KeyboardViewHolder {

    /**
     * handle the remove button long click event.
     */
    private class DeleteRunnable implements Runnable {
        @Override
        public void run() {
            // Checking isPressed on each run ends the loop once the finger lifts. While the button
            // is held, it sends the same code a btnDelete tap sends and reschedules itself, so
            // about 20 deletions arrive per second of holding.
            if (deleteButton.isPressed()) {
                actionListener.onKeyAction(32769);
                handler.postDelayed(deleteRunnable, 50);
            }
        }
    }

    private KeyboardViewHolder.OnKeyboardActionListener actionListener;

    private Button button00;

    private String keyboardType;

    private View deleteButton;
    private View dotButton;
    private Button enterButton;

    private Handler handler;

    private View keyboardView;
    private Runnable deleteRunnable;

    private Window window;

    NumberKeyboardViewHolder(Window window) {
        this.window = window;

        // The Handler binds to the constructing thread's Looper, so the holder must be created on
        // a thread that has one, such as the main thread.
        handler = new Handler();
        deleteRunnable = new DeleteRunnable();

        final LayoutInflater inflater = (LayoutInflater) window.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyboardView = inflater.inflate(R.layout.drk_number_layout, null);

        dotButton = keyboardView.findViewById(R.id.btnDot);
        button00 = (Button) keyboardView.findViewById(R.id.btn00);
        enterButton = (Button) keyboardView.findViewById(R.id.btnEnter);

        final GridLayout gridLayout = (GridLayout) keyboardView.findViewById(R.id.gridLayout);
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            final View button = gridLayout.getChildAt(i);
            // Only tagged children become keys, because the tag is the text onClick sends;
            // untagged children get no listeners from this loop.
            if (button.getTag() != null) {
                button.setOnClickListener(this);
                button.setOnTouchListener(this);
                button.setAccessibilityDelegate(new SecureAccessibilityDelegate());
            }
        }

        deleteButton = keyboardView.findViewById(R.id.btnDelete);
        deleteButton.setOnLongClickListener(this);
        keyboardView.findViewById(R.id.btnHide).setOnClickListener(this);

    }

    @Override
    public void setActionListener(KeyboardViewHolder.OnKeyboardActionListener onKeyboardActionListener) {
        this.actionListener = onKeyboardActionListener;
    }

    @Override
    public void setKeyboardType(String keyboardType) {
        // A null detail, as when PopupKeyboard receives a tag with no "|" part, falls back to
        // decimal; unknown values also land in the default branch.
        if (keyboardType == null) {
            keyboardType = "decimal";
        }

        this.keyboardType = keyboardType;
        switch (keyboardType) {
            case "natural":
                // natural disables 00 but leaves the tag and text set by the previous type.
                dotButton.setEnabled(false);
                button00.setEnabled(false);
                break;
            case "idCard":
                dotButton.setEnabled(false);
                button00.setEnabled(true);
                // The tag changes along with the text because onClick sends the tag, so an idCard
                // key press sends "X".
                button00.setTag("X");
                button00.setText("X");
                break;
            case "phone":
                dotButton.setEnabled(false);
                button00.setEnabled(true);
                button00.setTag("+");
                button00.setText("+");
                break;
            case "decimal":
            default:
                dotButton.setEnabled(true);
                button00.setEnabled(true);
                button00.setTag("00");
                button00.setText("00");
                break;
        }
    }

    @Override
    public void setEnterText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            enterButton.setText(R.string.drk_enter);
        } else {
            enterButton.setText(text);
        }
    }

    @Override
    public View getView() {
        return keyboardView;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

        if (v.getId() == R.id.btnDelete) {
            actionListener.onKeyAction(32769);
            return;
        }

        if (v.getId() == R.id.btnEnter) {
            actionListener.onKeyAction(32770);
            return;
        }

        if (v.getId() == R.id.btnHide) {
            actionListener.onKeyAction(32768);
            return;
        }

        // Reaching here means a tagged grid key; the tag must be a String or this cast throws.
        final String text = (String) v.getTag();
        actionListener.onTextAction(text);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false on every event lets the view keep its own press state, click and
        // long-click handling, which DeleteRunnable relies on through isPressed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            return false;
        }

        // Releasing delete cancels any pending repeat, so no deletion fires after the finger
        // lifts.
        if (event.getAction() == MotionEvent.ACTION_UP && deleteRunnable != null
                && v.getId() == R.id.btnDelete) {
            handler.removeCallbacks(deleteRunnable);
        }

        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // The first repeat fires after 50 ms, and returning true consumes the long press.
        handler.postDelayed(deleteRunnable, 50);
        return true;
    }
}
