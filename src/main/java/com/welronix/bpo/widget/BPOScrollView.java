/*
 * A ScrollView that never scrolls by itself to bring a child rectangle into view, for example when
 * a child takes focus, while keeping every other ScrollView behaviour.
 */
package com.welronix.bpo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BPOScrollView extends ScrollView{
    public BPOScrollView(Context context) {
        super(context);
    }

    public BPOScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BPOScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public BPOScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * ScrollView scrolls by this delta when a child asks to be shown on screen, so a constant zero
     * cancels that automatic scroll.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
