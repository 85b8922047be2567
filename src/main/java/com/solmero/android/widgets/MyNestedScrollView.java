/*
 * A NestedScrollView that tells vertical drags from horizontal ones. Mostly horizontal gestures
 * pass to its children; otherwise it intercepts as the base class would, or whenever two pointers
 * are down.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyNestedScrollView extends NestedScrollView {
    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float curX = ev.getX();
        float curY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDx = 0;
                totalDy = 0;
                lastX = curX;
                lastY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = curX - lastX;
                float dy = curY - lastY;
                // Absolute steps are summed from ACTION_DOWN, so back-and-forth motion counts in
                // full. Moves of (3,1) then (2,4) give totals of 5 and 5, which is not more
                // horizontal than vertical, so the base class decides.
                totalDx += Math.abs(dx);
                totalDy += Math.abs(dy);
                lastX = curX;
                lastY = curY;
                // let horizontal drags go to the children
                if (totalDx > totalDy) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev) || ev.getPointerCount()==2;
    }
}
