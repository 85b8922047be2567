package com.welronix.bpo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The widgets no screen uses yet, built as a layout builds them. */
@RunWith(RobolectricTestRunner.class)
public class UnusedWidgetsTest {

    @Test
    public void theIndexNoticeStartsItsTickerAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IndexNoticeAnimTextView notice = new IndexNoticeAnimTextView(activity, Robolectric.buildAttributeSet().build());
        assertTrue(notice.getText().toString().matches(".+ just borrowed [0-9,]+"));
        assertTrue(notice.getAnimation() != null);
        assertEquals(View.VISIBLE, notice.getVisibility());
    }

    @Test
    public void theScrollViewDoesNotJumpToAFocusedChild() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BPOScrollView scroll = new BPOScrollView(activity, Robolectric.buildAttributeSet().build());
        LinearLayout content = new LinearLayout(activity);
        View child = new View(activity);
        content.addView(new View(activity), new LinearLayout.LayoutParams(100, 5000));
        content.addView(child, new LinearLayout.LayoutParams(100, 100));
        scroll.addView(content);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 500);
        assertFalse(scroll.requestChildRectangleOnScreen(child, new Rect(0, 0, 100, 100), true));
        assertEquals(0, scroll.getScrollY());
    }
}
