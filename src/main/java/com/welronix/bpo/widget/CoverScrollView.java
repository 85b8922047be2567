/*
 * Reports every change of this ScrollView's scroll position to one registered listener, passing
 * the new and previous offsets.
 */
package com.welronix.bpo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CoverScrollView extends ScrollView{

    private ScrollViewListener scrollListener;

    public CoverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverScrollView(Context context) {
        super(context);
    }

    /**
     * The View framework calls this after the scroll offsets change; the base class handles the
     * change before the listener receives it.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, x, y, oldX, oldY);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setonScrollViewListener(ScrollViewListener listener) {
        scrollListener = listener;
    }

    public interface ScrollViewListener{
        void onScrolled(CoverScrollView scrollView, int x, int y, int oldX, int oldY);
    }
}
