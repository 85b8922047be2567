/*
 * A button that, when clicked, notifies its OnSendListener, disables itself and counts down one
 * second per tick. Each tick re-posts a Runnable on a Handler and rewrites the label. At zero the
 * button is re-enabled with the refetch label. reset and detaching from the window remove the
 * pending tick and restore the label.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 用于获取验证码的按钮
 */
@Deprecated
public class VerifyCodeButton extends AppCompatButton implements View.OnClickListener {
    private OnSendListener sendListener;

    /**
     * Bound to the looper of the thread that constructs the view, so ticks run on that thread.
     */
    Handler handler = new Handler();

    Runnable countDownRunnable;

    int remainingSeconds;

    /**
     * In seconds; a new value takes effect at the next startCountDown.
     */
    private int countDownDuration = 60;

    public VerifyCodeButton(Context context) {
        this(context, null);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending tick so the Runnable stops re-posting itself once the view is off
        // screen.
        reset();

        super.onDetachedFromWindow();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (sendListener != null) {
            sendListener.onSend(this);
        }

        // The countdown starts whether or not a listener is set.
        startCountDown();
    }

    public void setCountDownDuration(int seconds) {
        this.countDownDuration = seconds;
    }

    public void reset() {
        if (countDownRunnable != null) {
            handler.removeCallbacks(countDownRunnable);
        }

        setText(R.string.drw_refetch);
        setEnabled(true);
    }

    public void startCountDown() {
        // Cancels a running countdown so that two chains of ticks never update the same label.
        if (countDownRunnable != null) {
            handler.removeCallbacks(countDownRunnable);
        }

        remainingSeconds = countDownDuration;
        setEnabled(false);

        countDownRunnable = new Runnable() {
            @Override
            public void run() {
                if (remainingSeconds > 0) {
                    // Pre-decrement: with 60 the first label shows 59, and the tick that finds 1
                    // shows 0. The next tick finds 0 and re-enables the button, about 60 s after
                    // the start.
                    setText(getContext().getString(R.string.drw_countdown, --remainingSeconds));

                    handler.postDelayed(countDownRunnable, 1000);
                } else {
                    setEnabled(true);
                    setText(R.string.drw_refetch);
                }
            }
        };

        // The first tick runs immediately instead of after one second.
        handler.postDelayed(countDownRunnable, 0);
    }

    public void setOnSendListener(OnSendListener sendListener) {
        this.sendListener = sendListener;
    }

    public interface OnSendListener {
        void onSend(VerifyCodeButton button);
    }
}
