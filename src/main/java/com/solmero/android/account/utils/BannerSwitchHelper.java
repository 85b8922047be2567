/*
 * Moves a ViewPager forward every intervalMillis by posting a Runnable to a Handler, wrapping from
 * the last page back to the first. The helper registers itself as page-change listener, so every
 * page selection cancels the pending post and starts a fresh interval from the selected page. The
 * Runnable re-posts itself until stopAutoSwitch removes it.
 */
package com.solmero.android.account.utils;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class BannerSwitchHelper implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private boolean autoScrolling = false;
    private int intervalMillis = 5000;
    /**
     * Local copy of the page index. It is reloaded from the pager each time auto switching starts.
     */
    private int currentPosition = 0;
    /**
     * new Handler() binds to the Looper of the thread that builds the helper, which is where
     * switchRunnable runs.
     */
    private Handler handler = new Handler();

    public BannerSwitchHelper(@NonNull ViewPager viewPager, @NonNull PagerAdapter pagerAdapter) {
        this.viewPager = viewPager;
        this.pagerAdapter = pagerAdapter;
        this.viewPager.addOnPageChangeListener(this);
    }

    private Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps past the end: with getCount() returning 3, position 2 steps to 3 and becomes 0.
            currentPosition++;
            if (currentPosition > pagerAdapter.getCount() - 1) {
                currentPosition = currentPosition - pagerAdapter.getCount();
            }
            viewPager.setCurrentItem(currentPosition, true);
            handler.postDelayed(this, intervalMillis);
        }
    };

    public void startAutoSwitch() {
        // The flag stops a second runnable from being queued; nothing is scheduled when getCount() is 1
        // or less.
        if (pagerAdapter.getCount() > 1 && !autoScrolling) {
            autoScrolling = true;
            // Starting from the pager's current item means that after a manual swipe to page 4,
            // the next automatic step goes to page 5.
            currentPosition = viewPager.getCurrentItem();
            handler.postDelayed(switchRunnable, intervalMillis);
        }
    }

    /**
     * If nothing is queued, this only clears the flag, which lets startAutoSwitch schedule again.
     */
    public void stopAutoSwitch() {
        autoScrolling = false;
        handler.removeCallbacks(switchRunnable);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    // Restarts the auto switch timer.
    @Override
    public void onPageSelected(int value) {
        // Applies to selections made by switchRunnable too. The stop clears the flag first;
        // without it, startAutoSwitch would skip scheduling.
        stopAutoSwitch();
        startAutoSwitch();
    }

    @Override public void onPageScrollStateChanged(int value) {}
}
