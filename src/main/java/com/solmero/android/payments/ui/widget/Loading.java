/*
 * Shows a loading overlay, inflated from a layout, made of a spinning PureCircleDrawable and a
 * cancel button. The spinner animation runs only while the view is attached to a window: it starts
 * in onAttachedToWindow and stops in onDetachedFromWindow. A tap on the cancel button goes to the
 * OnCancelListener, if one is set. setCancelable can hide the button and detach its click
 * handling.
 */
package com.solmero.android.payments.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solmero.android.payments.R;
import com.solmero.drawable.PureCircleDrawable;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 加载中
 */
public class Loading extends FrameLayout implements View.OnClickListener {
    /**
     * Null until setOnCancelListener is called; taps on cancel are ignored while it is null.
     */
    private OnCancelListener cancelListener;
    private PureCircleDrawable progressDrawable;

    public Loading(Context context) {
        // Both shorter constructors delegate here with defaults, so inflation and the spinner
        // setup happen for every construction path.
        this(context, null, 0);
    }

    public Loading(Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public Loading(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must precede the findViewById calls, since the cancel button and progress ImageView only
        // exist once the layout is inflated into this view.
        inflate(context, R.layout.drpay_loading, this);
        View imgBtnCancel = findViewById(R.id.imgBtnCancel);
        // The cancel button is clickable from the start; setCancelable(false) is what removes it.
        imgBtnCancel.setOnClickListener(this);

        progressDrawable = new PureCircleDrawable();
        // Stroke width comes from a dimension resource, converted to whole pixels.
        progressDrawable.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen
                .drpay_loadingProgressSize));
        ImageView progressView = (ImageView) findViewById(R.id.progressBar);
        progressView.setImageDrawable(progressDrawable);

    }

    /**
     * 设置关闭事件监听
     */
    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * 设置是否可以关闭
     */
    public void setCancelable(boolean cancelable) {
        View imgBtnCancel = findViewById(R.id.imgBtnCancel);
        if (cancelable) {
            imgBtnCancel.setVisibility(VISIBLE);
            // The listener is set again because the false branch clears it, so toggling back
            // restores the taps.
            imgBtnCancel.setOnClickListener(this);
        } else {
            imgBtnCancel.setVisibility(GONE);
            // Hiding the button and clearing its listener together keeps a gone button from
            // triggering cancel.
            imgBtnCancel.setOnClickListener(null);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Passes the click to the GrowingIO analytics agent before this view's own handling.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.imgBtnCancel) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the spinner animation only once the view is on screen; onDetachedFromWindow stops
        // it again.
        progressDrawable.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        progressDrawable.stop();
    }

    /**
     * 取消事件监听
     */
    public interface OnCancelListener {
        void onCancel();
    }
}
