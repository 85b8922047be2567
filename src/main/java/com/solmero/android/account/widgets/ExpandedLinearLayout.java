package com.solmero.android.account.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A LinearLayout that folds away and opens again, with or without animating its height.
 */
public class ExpandedLinearLayout extends LinearLayout {

    public interface OnUpdateListener {
        void onExpanded();

        void onCollapsed();
    }

    private boolean expanded = true;
    private OnUpdateListener onUpdateListener;
    private ValueAnimator animator;

    public ExpandedLinearLayout(Context context) {
        super(context);
    }

    public ExpandedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }


    public void toggle(boolean animate) {
        if (expanded) {
            collapse(animate);
        } else {
            expand(animate);
        }
    }

    public void collapse(boolean animate) {
        expanded = false;
        if (animate && getHeight() > 0) {
            animateHeight(getHeight(), 0);
        } else {
            cancelAnimation();
            setVisibility(View.GONE);
        }
        if (onUpdateListener != null) {
            onUpdateListener.onCollapsed();
        }
    }

    public void expand(boolean animate) {
        expanded = true;
        cancelAnimation();
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setVisibility(View.VISIBLE);
        if (animate && getWidth() > 0) {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            animateHeight(0, getMeasuredHeight());
        }
        if (onUpdateListener != null) {
            onUpdateListener.onExpanded();
        }
    }

    private void animateHeight(int from, final int to) {
        cancelAnimation();
        animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setVisibility(expanded ? View.VISIBLE : View.GONE);
                requestLayout();
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }
}
