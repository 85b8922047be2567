/*
 * Pull-to-refresh container with exactly two children: child 0 is a header laid out directly above
 * child 1, the content. Downward drags are intercepted only while the content cannot scroll up.
 * During the drag both children move with the finger, and movement past the threshold is halved.
 * Status moves from NORMAL to LOOSEN to REFRESHING. Releasing in LOOSEN animates the content down
 * to the header height and calls onRefresh, while other releases post a return to the top after
 * 300 ms. Every move goes through setTargetOffsetTopAndBottom, which keeps currentTargetOffsetTop
 * current so that onLayout re-places the children at the dragged position. Callers end a refresh
 * with resetToStart.
 */
package com.welronix.bpo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

public class MaoSwipeRefreshLayout extends ViewGroup {
    private static final String logTag = SwipeRefreshLayout.class.getSimpleName();
    private static final int[] layoutAttrs = {android.R.attr.enabled};

    private int touchSlop;
    private boolean refreshing = false;

    /**
     * -1 means not yet computed. onMeasure sets it to the header height on first measure, and
     * ensureTarget uses its parent-based fallback only while it is still -1.
     */
    private float totalDragDistance = -1;
    private float initialDownY;
    private float lastMotionY;
    private boolean isBeingDragged;
    private int activePointerId = -1;

    /**
     * NORMAL means idle or below the threshold, and LOOSEN means a release will refresh.
     * REFRESHING is set when the slide to the header height ends; touches are then ignored until
     * the return animation restores NORMAL.
     */
    enum STATUS {NORMAL, LOOSEN, REFRESHING}

    STATUS status = STATUS.NORMAL;
    private boolean returningToStart;
    int headerHeight;
    /**
     * Content top minus top padding; onLayout places children at this offset, so a relayout keeps
     * the drag position.
     */
    int currentTargetOffsetTop;
    int originalOffsetTop;
    /**
     * Start position, in parent coordinates, of the animation currently running; set by
     * animateOffsetTo and animateRefreshOffsetTo.
     */
    int from;

    private final DecelerateInterpolator decelerateInterpolator;
    private int animationDuration;

    /**
     * While true, the content's touch listener consumes every touch, blocking interaction with it
     * during a refresh; cleared when the return animation ends.
     */
    boolean refreshTriggered;

    private View headerView;

    private final Animation animateToStart = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Interpolates from from toward originalOffsetTop: from 200, originalOffsetTop 0 and
            // interpolatedTime 0.5 give 100. If from already equals originalOffsetTop, the target
            // is 0.
            int targetTop = 0;
            if (from != originalOffsetTop) {
                targetTop = from + (int) ((originalOffsetTop - from) * interpolatedTime);
            }
            int offset = targetTop - contentView.getTop();
            final int currentTop = contentView.getTop();
            // Clamps the move so the content's top never goes above 0 in this layout's
            // coordinates.
            if (offset + currentTop < 0) {
                offset = 0 - currentTop;
            }
            setTargetOffsetTopAndBottom(offset);
        }
    };

    private final Animation animateToRefresh = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Same interpolation toward headerHeight: from 240, headerHeight 160 and time 0.25
            // give 240 + (-80 * 0.25) = 220.
            int targetTop = headerHeight;
            if (from != headerHeight) {
                targetTop = from + (int) ((headerHeight - from) * interpolatedTime);
            }
            int offset = targetTop - contentView.getTop();
            final int currentTop = contentView.getTop();
            if (offset + currentTop < 0) {
                offset = 0 - currentTop;
            }
            setTargetOffsetTopAndBottom(offset);
        }
    };

    /**
     * No-op listener base, so the two listeners below override only onAnimationEnd.
     */
    class BaseAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private final Animation.AnimationListener toStartListener = new BaseAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Resets all refresh state once the content is back at the top.
            currentTargetOffsetTop = 0;
            status = STATUS.NORMAL;
            refreshTriggered = false;
        }
    };

    private final Animation.AnimationListener toRefreshListener = new BaseAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Records the resting offset so later layouts keep the content below the fully shown
            // header.
            currentTargetOffsetTop = headerHeight;
            status = STATUS.REFRESHING;
        }
    };

    public MaoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        decelerateInterpolator = new DecelerateInterpolator(2f);

        TypedArray a = context.obtainStyledAttributes(attrs, layoutAttrs);
        // Only android:enabled is read, and the layout is enabled when it is absent.
        setEnabled(a.getBoolean(0, true));
        a.recycle();
    }

    public MaoSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops any runnables still queued from an earlier attachment.
        removeCallbacks(delayedAnimateToStartRunnable);
        removeCallbacks(animateToStartRunnable);
        removeCallbacks(animateToRefreshRunnable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(animateToStartRunnable);
        removeCallbacks(delayedAnimateToStartRunnable);
        removeCallbacks(animateToRefreshRunnable);
    }

    /**
     * Has the same body as delayedAnimateToStartRunnable, but as a separate object removeCallbacks
     * can cancel only the posted delayed one.
     */
    private final Runnable animateToStartRunnable = new Runnable() {
        @Override
        public void run() {
            // Makes both touch handlers ignore events until the next ACTION_DOWN.
            returningToStart = true;
            // currentTargetOffsetTop plus top padding is the content's current top, so the
            // animation starts from where the content is now.
            animateOffsetTo(currentTargetOffsetTop + getPaddingTop(), toStartListener);
        }
    };

    private final Runnable animateToRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            returningToStart = true;
            animateRefreshOffsetTo(currentTargetOffsetTop + getPaddingTop(), toRefreshListener);
        }
    };

    private final Runnable delayedAnimateToStartRunnable = new Runnable() {
        @Override
        public void run() {
            returningToStart = true;
            animateOffsetTo(currentTargetOffsetTop + getPaddingTop(), toStartListener);
        }
    };

    private void animateOffsetTo(int targetTop, Animation.AnimationListener listener) {
        from = targetTop;
        animateToStart.reset();
        animateToStart.setDuration(animationDuration);
        animateToStart.setAnimationListener(listener);
        animateToStart.setInterpolator(decelerateInterpolator);
        // resetToStart can get here before any touch has set contentView; in that case nothing is
        // animated.
        if (contentView != null) {
            contentView.startAnimation(animateToStart);
        }
    }

    private void animateRefreshOffsetTo(int targetTop, Animation.AnimationListener listener) {
        from = targetTop;
        animateToRefresh.reset();
        animateToRefresh.setDuration(animationDuration);
        animateToRefresh.setAnimationListener(listener);
        animateToRefresh.setInterpolator(decelerateInterpolator);
        contentView.startAnimation(animateToRefresh);
    }

    private OnRefreshListener refreshListener;

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Only records the flag and resolves the content view; views are not moved and no animation
     * starts.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            ensureTarget();
            this.refreshing = refreshing;
        }
    }

    View contentView;

    /**
     * Resolves child 1 as the content once. While the threshold is still -1, it computes a
     * fallback of the smaller of 60% of the parent height and 120 dp: an 800 px parent at density
     * 2 gives min(480, 240) = 240.
     */
    private void ensureTarget() {
        if (contentView == null) {
            if (getChildCount() > 2 && !isInEditMode()) {
                throw new IllegalStateException(
                        "SwipeRefreshLayout can only host two children");
            }
            contentView = getChildAt(1);
            // Returning refreshTriggered makes the content swallow its own touches while a refresh
            // is running.
            contentView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return refreshTriggered;
                }
            });
            originalOffsetTop = contentView.getTop() + getPaddingTop();
        }

        if (totalDragDistance == -1) {
            if (getParent() != null && ((View) getParent()).getHeight() > 0) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                totalDragDistance = (int) Math.min(((View) getParent()).getHeight() * 0.6f,
                        120 * metrics.density);
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // With fewer than two children nothing is laid out; onMeasure already throws in that case.
        if (getChildCount() == 0 || getChildCount() == 1) {
            return;
        }
        final View child = getChildAt(1);
        final int childLeft = getPaddingLeft();
        final int childTop = currentTargetOffsetTop + getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        // The header fills the headerHeight pixels directly above the content, so it is revealed
        // as the content moves down.
        headerView.layout(childLeft, childTop - headerHeight, childLeft + childWidth, childTop);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() <= 1) {
            throw new IllegalStateException("SwipeRefreshLayout must have the headerview and contentview");
        }
        if (getChildCount() > 2 && !isInEditMode()) {
            throw new IllegalStateException(
                    "SwipeRefreshLayout can only host two children");
        }
        // The header and its height are fixed on the first measure and are not re-read later.
        if (headerView == null) {
            headerView = getChildAt(0);
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerHeight = headerView.getMeasuredHeight();
            // Overrides any fallback, so the pull threshold equals the header height.
            totalDragDistance = headerHeight;
        }
        // The content is measured exactly to this layout's size minus padding.
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    /**
     * True while the content can still scroll toward its top, which blocks the pull. Before Ice
     * Cream Sandwich it checks list position or scrollY; later versions use canScrollVertically
     * with -1.
     */
    public boolean isChildScrollableUp() {
        boolean ret;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (contentView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) contentView;
                ret = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                ret = contentView.getScrollY() > 0;
            }
        } else {
            ret = ViewCompat.canScrollVertically(contentView, -1);
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Must run first, because isChildScrollableUp below reads contentView.
        ensureTarget();

        int action = MotionEventCompat.getActionMasked(ev);

        if (returningToStart && action == MotionEvent.ACTION_DOWN) {
            returningToStart = false;
        }

        if (!isEnabled() || returningToStart || isChildScrollableUp() || status == STATUS.REFRESHING) {
            // Fail fast if we're not in a state where a swipe is possible
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = lastMotionY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isBeingDragged = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    Log.e(logTag, "Got ACTION_MOVE event but don't have an active pointer id.");
                    return false;
                }

                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (pointerIndex < 0) {
                    Log.e(logTag, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }

                final float y = MotionEventCompat.getY(ev, pointerIndex);
                float dy = y - initialDownY;
                // Only downward movement beyond the touch slop counts, so upward drags are never
                // intercepted.
                if (dy > touchSlop) {
                    lastMotionY = y;
                    isBeingDragged = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                activePointerId = -1;
                break;
        }

        // Returning true sends the rest of the gesture to onTouchEvent.
        return isBeingDragged;
    }

    /**
     * Ignoring children's requests keeps this layout able to intercept a pull even when a child
     * asks it not to.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // Nope.
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);

        if (returningToStart && action == MotionEvent.ACTION_DOWN) {
            returningToStart = false;
        }

        if (!isEnabled() || returningToStart || isChildScrollableUp() || status == STATUS.REFRESHING) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = lastMotionY = event.getY();
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                isBeingDragged = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                if (pointerIndex < 0) {
                    Log.e(logTag, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }

                final float y = MotionEventCompat.getY(event, pointerIndex);
                float dy = y - initialDownY;
                if (!isBeingDragged && dy > touchSlop) {
                    isBeingDragged = true;
                }

                if (isBeingDragged) {
                    // Crossing totalDragDistance switches NORMAL to LOOSEN and notifies once;
                    // dropping back below switches LOOSEN to NORMAL and notifies once.
                    if (dy > totalDragDistance) {
                        if (status == STATUS.NORMAL) {
                            status = STATUS.LOOSEN;
                            if (refreshListener != null) {
                                refreshListener.onPullPastThreshold();
                            }
                        }
                        moveSpinner((int) dy);
                    } else {
                        if (status == STATUS.LOOSEN) {
                            status = STATUS.NORMAL;
                            if (refreshListener != null) {
                                refreshListener.onPullBelowThreshold();
                            }
                        }
                        moveSpinner((int) (dy));
                        if (lastMotionY > y && contentView.getTop() == getPaddingTop()) {
                            // If the user puts the view back at the top, we
                            // don't need to. This shouldn't be considered
                            // cancelling the gesture as the user can restart from the top.
                            removeCallbacks(delayedAnimateToStartRunnable);
                        }
                    }
                    lastMotionY = y;
                }
                break;
            }

            // The new pointer becomes active. dy is still measured from initialDownY, recorded at
            // the first ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(event);
                lastMotionY = MotionEventCompat.getY(event, index);
                activePointerId = MotionEventCompat.getPointerId(event, index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;

            case MotionEvent.ACTION_UP:
                // A release past the threshold starts a refresh; any other release schedules the
                // return to the top.
                if (status == STATUS.LOOSEN) {
                    startRefresh();
                } else {
                    scheduleReturnToStart();
                }
                isBeingDragged = false;
                activePointerId = -1;
                return false;

            case MotionEvent.ACTION_CANCEL:
                scheduleReturnToStart();
                isBeingDragged = false;
                activePointerId = -1;
                return false;
        }

        return true;
    }

    /**
     * The pending return is cancelled first; otherwise the posted runnable could pull the content
     * back mid-refresh. refreshTriggered is set before onRefresh, so the content is already
     * blocked when the listener runs.
     */
    private void startRefresh() {
        removeCallbacks(delayedAnimateToStartRunnable);
        animateToRefreshRunnable.run();
        setRefreshing(true);
        refreshTriggered = true;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Public way to end a refresh: animates from the current top back to the start, and
     * toStartListener then restores NORMAL and clears refreshTriggered.
     */
    public void resetToStart() {
        animateToStartRunnable.run();
    }

    /**
     * Past the threshold only half of the extra distance moves the views: with totalDragDistance
     * 160, a drag of 260 gives 160 + 50 = 210. A negative drag is pinned to 0.
     */
    private void moveSpinner(int overscrollTop) {
        int currentTop = contentView.getTop();
        if (overscrollTop > totalDragDistance) {
            overscrollTop = (int) totalDragDistance + ((int) (overscrollTop - totalDragDistance)) / 2;
        } else if (overscrollTop < 0) {
            overscrollTop = 0;
        }
        int offset = overscrollTop - currentTop;
        setTargetOffsetTopAndBottom(offset);
    }

    /**
     * Moves the header and content together and recomputes currentTargetOffsetTop from the
     * content's new top, which onLayout then uses.
     */
    final void setTargetOffsetTopAndBottom(int offset) {
        contentView.offsetTopAndBottom(offset);
        headerView.offsetTopAndBottom(offset);
        currentTargetOffsetTop = contentView.getTop() - getPaddingTop();
        invalidate();
    }

    private void scheduleReturnToStart() {
        removeCallbacks(delayedAnimateToStartRunnable);
        // Replaces any return already pending, so only one return to the top is queued.
        postDelayed(delayedAnimateToStartRunnable, 300);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            // When the active pointer lifts, pointer index 1 takes over if index 0 lifted, and
            // index 0 otherwise.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = MotionEventCompat.getY(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }


    /**
     * onPullPastThreshold and onPullBelowThreshold fire as the drag crosses the threshold.
     * onRefresh fires once, on release past it.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onPullBelowThreshold();

        void onPullPastThreshold();
    }
}
