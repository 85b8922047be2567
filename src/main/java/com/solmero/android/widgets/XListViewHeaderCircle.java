/*
 * Variant of the pull-to-refresh header that shows only a circular progress bar, which is visible
 * in state 2 (refreshing) and hidden in every other state. Its height is driven from outside
 * through setVisibleHeight, in the same way as the arrow header. setState records the integer
 * state so that a container such as XListViewWithCircleHeader can read it back and decide whether
 * a release should start a refresh.
 */
package com.solmero.android.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

@Deprecated
public class XListViewHeaderCircle extends LinearLayout {

  /**
   * The inflated circle layout. Its layout-params height is what setVisibleHeight changes, so it
   * starts collapsed at 0.
   */
  private LinearLayout headerLayout;
  private ProgressBar progressBar;

  private final int rotateDuration = 180;

  private Animation rotateUpAnimation;
  private Animation rotateDownAnimation;

  /**
   * 当前的状态，一共有四个状态
   */
  private int state = 0;
  private int visibleHeight;

  public XListViewHeaderCircle(Context context) {
    super(context);
    initView(context);
  }

  public XListViewHeaderCircle(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public XListViewHeaderCircle(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public XListViewHeaderCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  /**
   * Inflated with no parent and then added at full width and zero height. Bottom gravity reveals
   * the content from the bottom edge as the height grows.
   */
  private void initView(Context context) {
    LayoutParams layoutParams = new LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 0);

    headerLayout = (LinearLayout)
        LayoutInflater.from(context).inflate(R.layout.drw_xlistview_header_circle, null);
    addView(headerLayout, layoutParams);
    setGravity(Gravity.BOTTOM);

    // Found after addView, so the lookup searches the inflated layout.
    progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar_circle);

    rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
        0.5f);
    rotateUpAnimation.setDuration(rotateDuration);
    rotateUpAnimation.setFillAfter(true);
    rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
        0.5f);
    rotateDownAnimation.setDuration(rotateDuration);
    rotateDownAnimation.setFillAfter(true);
  }

  public int getVisibleHeight() {
    return visibleHeight;
  }

  /**
   * Negative heights clamp to 0, and visibleHeight is kept equal to the params height. The list's
   * drag arithmetic therefore always reads back exactly what it last wrote, even before a layout
   * pass.
   */
  public void setVisibleHeight(int height) {
    if (height < 0) height = 0;
    LinearLayout.LayoutParams lp =
        (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
    lp.height = height;
    visibleHeight = height;
    headerLayout.setLayoutParams(lp);
  }

  public int getState() {
    return state;
  }

  public void setState(int newState) {
    // An equal state returns early, so visibility is only touched on a real change.
    if (newState == state) return;

    // Only the refreshing state shows the spinner. Normal, ready and done all hide it.
    if (newState == 2) { // 显示进度
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.INVISIBLE);
    }

    // states: 0 normal, 1 ready, 2 refreshing, 3 done
    switch (newState) {
      case 0:
        if (state == 1) {
        }
        if (state == 2) {
        }
        break;
      case 1:
        if (state != 1) {
        }
        break;
      case 2:
        break;
      case 3:
        break;
    }
    // Recorded so that getState reports the most recent change to the owning list.
    state = newState;
  }
}
