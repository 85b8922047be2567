/*
 * Adapts a Pull2RefreshHead to the XListViewHeader API, so containers that drive an
 * XListViewHeader can use it unchanged. The parent's inflated views are removed and replaced by
 * the Pull2RefreshHead. Height, home-site height and state calls are forwarded to the head, while
 * the state integer is kept locally. When the head reports an action through its OnActionListener,
 * the header passes it to the parent's OnStopListener.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class XListViewHeaderCompat extends XListViewHeader implements Pull2RefreshHead.OnActionListener {

  private Pull2RefreshHead headView;
  /**
   * Kept here because the parent's state field is private and its setState is overridden.
   */
  private int compatState = 0;

  public XListViewHeaderCompat(Context context) {
    this(context, null);
  }

  public XListViewHeaderCompat(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public XListViewHeaderCompat(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    if (getChildCount() > 0) { // remove the default header views, Pull2RefreshHead replaces them
      removeAllViews();
    }
    headView = new Pull2RefreshHead(context);
    headView.setOnActionListener(this);
    // Added at zero height, so the head starts collapsed.
    addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
  }

  public void setHeadDrawables(@DrawableRes int dotDrawable, @DrawableRes int leafDrawable1,
                               @DrawableRes int leafDrawable2, @DrawableRes int leafDrawable3) {
    headView.setDotDrawable(dotDrawable);
    headView.setLeafDrawable(leafDrawable1, leafDrawable2, leafDrawable3);
  }

  @Override
  public int getVisibleHeight() {
    return headView.getHeight();
  }

  @Override
  public void setVisibleHeight(int height) {
    headView.setRefreshHeight(height);
    // A full collapse also calls resetState on the head.
    if (height == 0) {
      headView.resetState();
    }
  }

  @Override
  public int getHeaderHomeSiteHeight() {
    return headView.getHomeSiteHeight();
  }

  @Override
  public int getState() {
    return compatState;
  }

  @Override
  public void setState(int state) {
    this.compatState = state;
    switch (state) {
      case 2: // refreshing
        headView.setStatue(2);
        break;
      case 3: // done
        headView.setStatue(3);
        break;
    }
  }

  @Override
  public void onAction(Pull2RefreshHead head) {
    OnStopListener onStopListener = getOnStopListener();
    if (onStopListener != null) {
      onStopListener.onStop(this);
    }
  }
}
