package com.solmero.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.solmero.android.widgets.viewpagerindicator.CirclePageIndicator;

import com.solmero.drawable.PureCircleDrawable;
import com.solmero.lender.common.widget.NumberPasswordEditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The widgets no screen uses yet, each built from XML attributes as a layout inflater builds it,
 * doing the job a screen would get from it.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutWidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // The spinners (PureCircleDrawable) animate forever: frames run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static AttributeSet attrs(Object... pairs) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        }
        return builder.build();
    }

    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
    }

    private static void idle() {
        frames(100);
    }

    /** Moves the clock on frame by frame, so each animation frame runs at its time. */
    private static void frames(int millis) {
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void circleHeaderListRefreshesWhenPulledPastItsHeaderAndLoadsMoreFromTheFooter() {
        XListViewWithCircleHeader list = new XListViewWithCircleHeader(activity, attrs());
        List<String> calls = new ArrayList<>();
        list.setXListViewListener(new XListViewWithCircleHeader.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        activity.setContentView(list);
        idle();

        list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 140));
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, 140));
        assertEquals("a short pull does not refresh", new ArrayList<>(), calls);

        list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400));
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, 400));
        assertEquals(Arrays.asList("refresh"), calls);

        list.setPullLoadEnable(true);
        idle();
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals(Arrays.asList("refresh", "more"), calls);
    }

    @Test
    public void verifyCodeButtonCountsDownSixtySecondsAfterSendingThenOffersResend() {
        VerifyCodeButton button = new VerifyCodeButton(activity, attrs(android.R.attr.text, "Get code"));
        List<VerifyCodeButton> sent = new ArrayList<>();
        button.setOnSendListener(sent::add);

        button.performClick();
        idle();
        assertEquals(1, sent.size());
        assertFalse(button.isEnabled());
        assertEquals("Resend in 59 s", button.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
        assertEquals("Resend", button.getText().toString());
    }

    @Test
    public void tabLayoutChecksOneTabAtATime() {
        TabLayout tabs = new TabLayout(activity, attrs(R.attr.checkedTab, "@android:id/text2"));
        TabItem first = new TabItem(activity, attrs(android.R.attr.id, "@android:id/text1",
                android.R.attr.src, "@drawable/drw_selector_password_visible", android.R.attr.text, "Loans",
                android.R.attr.textColor, "#FF333333"));
        TabItem second = new TabItem(activity, attrs(android.R.attr.id, "@android:id/text2",
                android.R.attr.src, "@drawable/drw_selector_password_visible", android.R.attr.text, "Cards",
                android.R.attr.textColor, "#FF333333"));
        tabs.addView(first);
        tabs.addView(second);
        List<Integer> changes = new ArrayList<>();
        tabs.setOnCheckedChangeListener((group, checkedId) -> changes.add(checkedId));
        tabs.onFinishInflate();

        assertEquals(android.R.id.text2, tabs.getCheckedRadioLayoutId());
        assertTrue(second.isChecked());
        assertEquals("Loans", ((android.widget.TextView) first.findViewById(R.id.tabName)).getText().toString());

        first.performClick();
        assertTrue(first.isChecked());
        assertFalse(second.isChecked());
        assertEquals(Arrays.asList(android.R.id.text2, android.R.id.text1), changes);
    }

    @Test
    public void expandableGridViewMeasuresAllItsRowsInsideAScrollingPage() {
        ExpandableGridView grid = new ExpandableGridView(activity, attrs(android.R.attr.numColumns, "2"));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            items.add("item " + i);
        }
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        FrameLayout page = new FrameLayout(activity);
        page.addView(grid, new FrameLayout.LayoutParams(400, FrameLayout.LayoutParams.WRAP_CONTENT));

        grid.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        int expanded = grid.getMeasuredHeight();
        grid.setExpanded(false);
        grid.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));

        assertTrue("10 rows, not cut at 100 px: " + expanded, expanded > 100);
        assertEquals(expanded, grid.getLayoutParams().height);
        assertEquals(100, grid.getMeasuredHeight());
    }

    @Test
    public void maxWithMinLayoutKeepsItsSizeBetweenItsMinimumAndMaximum() {
        MaxWithMinLayout layout = new MaxWithMinLayout(activity, attrs(R.attr.maxWidth, "200px",
                R.attr.maxHeight, "300px", android.R.attr.minHeight, "50px"));
        View child = new View(activity);
        layout.addView(child, new FrameLayout.LayoutParams(500, 10));

        layout.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));

        assertEquals(200, layout.getMeasuredWidth());
        assertEquals(50, layout.getMeasuredHeight());
    }

    @Test
    public void blurBgImageViewCoversItselfWithTheTopOfTheImage() {
        BlurBgImageView view = new BlurBgImageView(activity, attrs());
        view.setImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 40, 20);
        Rect[] drawn = new Rect[2];
        Canvas screen = new Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn[0] = new Rect(src);
                drawn[1] = new Rect(dst);
            }
        };

        view.draw(screen);

        assertEquals(new Rect(0, 0, 10, 5), drawn[0]);
        assertEquals(new Rect(0, 0, 40, 20), drawn[1]);
    }

    @Test
    public void moneyTextViewShowsTheFractionSmaller() {
        MoneyTextView money = new MoneyTextView(activity, attrs(android.R.attr.text, "1,234.56", R.attr.dcmTextSize, "10px"));

        Spanned text = (Spanned) money.getText();
        AbsoluteSizeSpan[] spans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        assertEquals(1, spans.length);
        assertEquals(10, spans[0].getSize());
        assertEquals(".56", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void numberPasswordEditViewTakesSixDigitsInSquareCells() {
        NumberPasswordEditView pin = new NumberPasswordEditView(activity, attrs());

        pin.setText("12345678");
        pin.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST));

        assertEquals("123456", pin.getText().toString());
        assertEquals(100, pin.getMeasuredHeight());
    }

    @Test
    public void pureCircleDrawableSpinsUntilStopped() {
        PureCircleDrawable spinner = new PureCircleDrawable();
        int[] frames = {0};
        Drawable.Callback view = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                frames[0]++;
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        };
        spinner.setCallback(view);
        spinner.setBounds(0, 0, 40, 40);

        frames(2000);
        assertTrue(spinner.isRunning());
        assertTrue("frames drawn: " + frames[0], frames[0] > 10);

        spinner.stop();
        int atStop = frames[0];
        frames(2000);
        assertFalse(spinner.isRunning());
        assertEquals(atStop, frames[0]);
        assertSame(view, spinner.getCallback());
    }

    @Test
    public void refreshLayoutRefreshesWhenItsScrollViewIsPulledDownAtTheTop() {
        XRefreshLayout layout = new XRefreshLayout(activity, attrs(android.R.attr.orientation, "vertical"));
        layout.addView(new ScrollView(activity), new LinearLayout.LayoutParams(-1, 400));
        layout.onFinishInflate();
        List<XRefreshLayout> refreshed = new ArrayList<>();
        layout.setOnRefreshListener(refreshed::add);
        activity.setContentView(layout);
        idle();

        assertFalse(layout.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100)));
        assertTrue(layout.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 110)));
        layout.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400));
        idle();
        layout.onTouchEvent(touch(MotionEvent.ACTION_UP, 400));

        assertEquals(Arrays.asList(layout), refreshed);
    }

    @Test
    public void nestedScrollViewLeavesSidewaysDragsToItsChildren() {
        MyNestedScrollView scroll = new MyNestedScrollView(activity, attrs());
        View content = new View(activity);
        content.setMinimumHeight(2000);
        scroll.addView(content);
        activity.setContentView(scroll);
        idle();

        scroll.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 500));
        assertFalse("sideways", scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 505, 0)));
        scroll.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 500));
        assertTrue("up and down", scroll.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 300)));
    }

    @Test
    public void passwordEditTextTogglesBetweenShownAndMasked() {
        PasswordEditText password = new PasswordEditText(activity, attrs(android.R.attr.hint, "Password"));
        password.getEditText().setText(" secret ");

        assertEquals("secret", password.getText());
        assertTrue(password.getEditText().getTransformationMethod() instanceof HideReturnsTransformationMethod);
        password.setPasswordVisibility(false);
        assertTrue(password.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void circlePageIndicatorFollowsThePagerAndItsPages() {
        ViewPager pager = new ViewPager(activity);
        List<View> pages = new ArrayList<>();
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        pager.setAdapter(adapter);
        CirclePageIndicator indicator = new CirclePageIndicator(activity, attrs());
        indicator.setViewPager(pager);
        assertEquals(0, indicator.getCount());

        pages.add(new View(activity));
        pages.add(new View(activity));
        pages.add(new View(activity));
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(2, false);

        assertEquals(3, indicator.getCount());
        assertEquals(2, indicator.getCurrentPage());
    }

    @Test
    public void countDownButtonTakesTapsAndShowsTheSecondsLeft() {
        CountDownButton button = new CountDownButton(activity, attrs());
        button.setDuration(3000);
        button.setOnClickListener(v -> button.start());
        activity.setContentView(button, new ViewGroup.LayoutParams(200, 80));
        idle();
        TextView label = button.findViewById(R.id.button);
        assertEquals("Get code", label.getText().toString());

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 40, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 40, 0));
        frames(1000);

        assertFalse(button.isEnabled());
        assertEquals("2", ((TextView) button.findViewById(R.id.tvCountDown)).getText().toString());
        frames(2500);
        assertTrue(button.isEnabled());
        assertEquals(View.VISIBLE, label.getVisibility());
    }
}
