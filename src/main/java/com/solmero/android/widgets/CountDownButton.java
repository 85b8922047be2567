/*
 * Swaps a button for a progress bar and a seconds label that count down over a set duration. A
 * linear ValueAnimator runs from 0 to 100000, matching the bar's maximum, and each frame updates
 * the bar, the label and the update listener. When the animation ends, stop() brings the button
 * back. start() and stop() switch visibility and the view's enabled state and notify their
 * listeners; setDuration resets to the idle state before the new length applies to the next run.
 */
package com.solmero.android.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CountDownButton extends FrameLayout {

    private Button button;
    private FrameLayout progressContainer;
    private ProgressBar progressBar;
    private ValueAnimator animator;
    private TextView countText;
    /**
     * Countdown length in milliseconds; 1 second by default.
     */
    private long duration = 1 * 1000;

    private OnStartListener startListener;
    private OnStopListener stopListener;
    private OnUpdateListener updateListener;

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        // R.style.DR_CountDown supplies attribute defaults when defStyleAttr resolves to nothing.
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.CountDownButton, defStyleAttr, R.style.DR_CountDown);

        View view = LayoutInflater.from(context).inflate(
                R.layout.drw_layout_countdown_button, this, false);
        FrameLayout.LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addView(view, params);

        button = (Button) view.findViewById(R.id.button);
        button.setText(typedArray.getString(R.styleable.CountDownButton_buttonText));


        progressContainer = (FrameLayout) view.findViewById(R.id.flCountDown);
        progressContainer.setVisibility(GONE);

        progressBar = (ProgressBar) progressContainer.findViewById(R.id.progressBar);
        progressBar.setRotation(-90.0f);
        // The 100000 steps are shared by the bar maximum, the animator range and the seconds
        // formula, so all three must change together.
        progressBar.setMax(100000);
        countText = (TextView) progressContainer.findViewById(R.id.tvCountDown);

        typedArray.recycle();
        animator = ValueAnimator.ofInt(0, 100000).setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                progressBar.setProgress(value);
                // Remaining seconds, truncated. With duration 5000 and value 30000: 70000 × 5000 /
                // 100000 / 1000 = 3.5, shown as 3. The label reads 0 for the whole final second.
                int second = (int) (( 100000 - value) * duration * 1.0f / 100000 / 1000);
                countText.setText(String.valueOf(second));
                if (updateListener != null) {
                    updateListener.onUpdate(second);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The natural end of the countdown brings the button back through stop().
                stop();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach cancels the animator, so it no longer updates views that have left
        // the window.
        stop();
    }

    public void setDuration(long mills) {
        this.duration = mills;
        // A running countdown is cancelled and the idle state restored; the new duration applies
        // only from the next start().
        animator.cancel();
        progressContainer.setVisibility(GONE);
        button.setVisibility(VISIBLE);
        setEnabled(true);

        animator.setDuration(duration);
    }

    public void start() {
        // A countdown already running is cancelled first, so the new one begins at 0.
        animator.cancel();
        progressContainer.setVisibility(VISIBLE);
        button.setVisibility(INVISIBLE);
        // The frame stays disabled while counting; stop() enables it again.
        setEnabled(false);
        animator.start();
        if (startListener != null) {
            startListener.onStart();
        }
    }

    public void stop() {
        animator.cancel();
        // The stop listener is notified before the views are reset.
        if (stopListener != null) {
            stopListener.onStop();
        }
        progressContainer.setVisibility(GONE);
        button.setVisibility(VISIBLE);

        setEnabled(true);
    }

    public void setOnStartListener(OnStartListener startListener) {
        this.startListener = startListener;
    }

    public void setOnStopListener(OnStopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void setOnUpdateListener(OnUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public interface OnStartListener {
        void onStart();
    }

    public interface OnStopListener {
        void onStop();
    }

    public interface OnUpdateListener {
        void onUpdate(long second);
    }

}
