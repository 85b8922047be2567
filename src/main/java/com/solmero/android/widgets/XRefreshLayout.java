/*
 * LinearLayout that adds pull-to-refresh above a ScrollView or NestedScrollView child, using an
 * XListViewHeaderCompat added as its first child. onInterceptTouchEvent takes over vertical moves
 * when the scroll child is at its top and the finger moves down, or when the header is already
 * open. onTouchEvent then grows the header by half the drag. On release, if the header is taller
 * than its home-site height, it enters state 2 and calls the OnRefreshListener. A Scroller
 * replayed in computeScroll settles the header at the home-site height while refreshing, or at 0
 * otherwise. When the header reports a stop, onStop runs a 400 ms ValueAnimator from the current
 * height to 0.
 */
package com.solmero.android.widgets;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.solmero.android.common.utils.Log;

public class XRefreshLayout extends LinearLayout implements XListViewHeader.OnStopListener {

  private XListViewHeader header;
  private View scrollView;

  private Scroller scroller;
  /**
   * Reused for every collapse. Its int values are set again in each onStop.
   */
  private ValueAnimator animator;
  private Context context;
  private OnRefreshListener refreshListener;

  private float lastTouchY;
  /**
   * Updated on every layout from the header. It is the line between normal and ready, and the
   * height held while refreshing.
   */
  private int headerHomeHeight;

  public XRefreshLayout(Context context) {
    super(context);
    initView(context);
  }

  public XRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public XRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public void setHeadDrawables(@DrawableRes int dotDrawable, @DrawableRes int leafDrawable1,
                               @DrawableRes int leafDrawable2, @DrawableRes int leafDrawable3) {
    // Only the compat header accepts drawables, and addHeader always creates one.
    if (header instanceof XListViewHeaderCompat) {
      ((XListViewHeaderCompat) header).setHeadDrawables(dotDrawable, leafDrawable1, leafDrawable2, leafDrawable3);
    }
  }

  private void initView(Context context) {
    this.context = context;
    scroller = new Scroller(context, new DecelerateInterpolator());
    addHeader();
    ValueAnimator v = new ValueAnimator();
    v.setRepeatMode(ValueAnimator.RESTART);
    v.setDuration(400);
    v.setInterpolator(new ViscousFluidInterpolator());
    v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame writes the animated height to the header. The cast holds because setIntValues
        // supplies ints.
        header.setVisibleHeight((Integer) animation.getAnimatedValue());
        invalidate();
      }
    });
    animator = v;
  }

  @Override
  public void onStop(XListViewHeader stoppedHeader) {
    // Starts from the current height, so the collapse continues from wherever a drag or scroll
    // left the header.
    animator.setIntValues(header.getVisibleHeight(), 0);
    animator.start();
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
    refreshListener = listener;
  }


  public void setRefreshTime(long time) {

  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // The gesture's start point is recorded only here. onTouchEvent's DOWN branch does not
        // touch lastTouchY.
        lastTouchY = ev.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        // lastTouchY is not updated while intercepting, so deltaY is the whole distance moved
        // since DOWN.
        float deltaY = ev.getY() - lastTouchY;
        if (canPullDown(deltaY)) {
          // Returning true sends the rest of the gesture to onTouchEvent.
          return true;
        }
        break;
      default:
        break;
    }

    return super.onInterceptTouchEvent(ev);
  }

  private boolean canPullDown(float deltaY) {
    // && binds tighter than ||, so this reads: not refreshing, and either pulling down with the
    // scroll child at its top or the header already open.
    return !isRefreshing() && (deltaY > 0 && scrollView.getScrollY() == 0 || header.getVisibleHeight() > 0);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        break;
      case MotionEvent.ACTION_MOVE:
        // The first MOVE after interception measures from the DOWN point. Later moves measure from
        // the previous event.
        float deltaY = ev.getY() - lastTouchY;
        lastTouchY = ev.getY();
        updateHeaderHeight(deltaY);
        break;
      default:
        // Any action other than DOWN or MOVE ends the drag. A header past its home height starts a
        // refresh before the snap-back.
        if (header.getVisibleHeight() > headerHomeHeight) {
          header.setState(2); // refreshing

          if (refreshListener != null) {
            refreshListener.onRefresh(this);
          }
        }
        resetHeader();
        break;
    }
    return super.onTouchEvent(ev);
  }


  private void updateHeaderHeight(float deltaY) {
    // Half the finger distance goes to the header, so a 40 px move adds 20 px.
    header.setVisibleHeight((int) (deltaY / 2) + header.getVisibleHeight());
    if (!isRefreshing()) {
      // Below the home height the state is normal, and at or above it the state is ready.
      if (header.getVisibleHeight() < headerHomeHeight) {
        header.setState(0); // normal
      } else {
        header.setState(1); // ready
      }
    }
  }

  private boolean isRefreshing() {
    // Refresh state lives in the header. For the compat header it is the stored compatState.
    return header.getState() == 2;
  }

  private void resetHeader() {
    int visibleHeight = header.getVisibleHeight();
    // A closed header, or a refreshing one no taller than its home height, is left as it is.
    // Otherwise it scrolls to the home height while refreshing, or to 0. Example: refreshing at
    // 180 px with a 120 px home scrolls by -60 over 400 ms.
    if (visibleHeight == 0 || (isRefreshing() && visibleHeight <= headerHomeHeight)) {
      return;
    }
    int finalHeight = 0;
    if (isRefreshing() && visibleHeight > headerHomeHeight) {
      finalHeight = headerHomeHeight;
    }
    scroller.startScroll(0, visibleHeight, 0, finalHeight - visibleHeight, 400);
    invalidate();
  }

  @Override
  protected void onFinishInflate() {
    // Scans the direct children. If more than one qualifies, the last one wins.
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof ScrollView || child instanceof NestedScrollView) {
        scrollView = child;
      }
    }
    // Inflation fails with no scroll child, because canPullDown reads that child's scroll
    // position.
    if (scrollView == null) {
      throw new IllegalArgumentException("not found ScrollView in the PullToRefreshLayout!");
    }
    super.onFinishInflate();
  }

  private void addHeader() {
    header = new XListViewHeaderCompat(context);
    header.setOnStopListener(this);
    // Added in the constructor before any inflated children, so it sits first in the vertical
    // layout.
    addView(header);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Read after the children are laid out, so the header's home-site height has been measured.
    headerHomeHeight = header.getHeaderHomeSiteHeight();
  }

  @Override
  public void computeScroll() {
    boolean scrolling = scroller.computeScrollOffset();
    Log.info("XRefreshLayout", String.format("#computeScroll# computeScrollOffset:%s, CurrY:%s",
        scrolling, scroller.getCurrY()));
    // Each frame writes the Scroller's current Y as the header height and redraws until the scroll
    // ends.
    if (scrolling) {
      header.setVisibleHeight(scroller.getCurrY());
      invalidate();
    }
  }

  public interface OnRefreshListener {

    void onRefresh(XRefreshLayout child);
  }

  /**
   * Ease curve that rises steeply and then levels off. viscousFluid scales x up to 0..8 and
   * follows x - (1 - e^-x) below 1. After that it approaches 1 exponentially from 1/e, the value
   * the first branch reaches at 1, so the curve has no jump.
   */
  static class ViscousFluidInterpolator implements Interpolator {
    private final static float scale;
    private final static float offset;

    private static float viscousFluid(float x) {
      x *= 8.0f;
      if (x < 1.0f) {
        x -= (1.0f - (float) Math.exp(-x));
      } else {
        float start = 0.36787945f;
        x = 1.0f - (float) Math.exp(1.0f - x);
        x = start + x * (1.0f - start);
      }
      return x;
    }

    static {
      // scale makes scale * viscousFluid(1) equal 1, so offset comes out at about 0, apart from
      // float rounding.
      scale = (1.0f / viscousFluid(1.0f));
      offset = 1.0f - scale * viscousFluid(1.0f);
    }

    public float getInterpolation(float x) {
      x = scale * viscousFluid(x);
      // The offset is added only to positive values, so an input of 0 still maps to exactly 0.
      if (x > 0.0f) {
        x += offset;
      }
      return x;
    }
  }
}
