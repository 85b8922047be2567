/*
 * Pull-to-refresh header view: it inflates a layout whose height is set from outside and swaps an
 * arrow, a hint text and a progress bar as its integer state moves among 0 normal, 1 ready, 2
 * refreshing and 3 done. The container calls setVisibleHeight while the user drags and calls
 * setState as thresholds are crossed, so the header itself only renders. The arrow flips with two
 * 180° rotate animations that keep their end pose: moving 0→1 points it up, and 1→0 points it back
 * down. Entering state 3 calls back through the OnStopListener, which a container can use to
 * animate the header closed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

@Deprecated
public class XListViewHeader extends LinearLayout {

  /**
   * The inflated child whose layout-params height is the visible height. It starts at 0, so the
   * header stays collapsed until it is dragged.
   */
  private LinearLayout headerLayout;
  private ImageView arrowImage;
  private TextView hintText;
  private ProgressBar progressBar;
  private OnStopListener stopListener;

  private final int rotateDuration = 180;

  private Animation rotateUpAnimation;
  private Animation rotateDownAnimation;

  /**
   * 当前的状态，一共有四个状态
   */
  private int state = 0;
  /**
   * Copy of the last height written by setVisibleHeight, so getVisibleHeight does not depend on a
   * layout pass having run.
   */
  private int visibleHeight;

  public XListViewHeader(Context context) {
    super(context);
    initView(context);
  }

  public XListViewHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public XListViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public XListViewHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  /**
   * Every constructor ends here. The layout is inflated with a null parent and then added at
   * MATCH_PARENT width and 0 height. Bottom gravity keeps the content anchored to the bottom edge,
   * so it is revealed from the bottom up as the height grows.
   */
  private void initView(Context context) {
    LayoutParams layoutParams = new LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 0);

    headerLayout = (LinearLayout)
        LayoutInflater.from(context).inflate(R.layout.drw_xlistview_header, null);
    addView(headerLayout, layoutParams);
    setGravity(Gravity.BOTTOM);

    // These lookups run on this view after addView, so they search the inflated layout.
    arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
    hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
    progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

    // Both rotations pivot at the image centre (0.5 relative to self). Because of fillAfter, the
    // arrow keeps its rotated pose after the 180 ms run until setState clears the animation.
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

  /**
   * Called when the header enters state 3.
   */
  public interface OnStopListener {
    void onStop(XListViewHeader header);
  }

  public OnStopListener getOnStopListener() {
    return stopListener;
  }

  public void setOnStopListener(OnStopListener stopListener) {
    this.stopListener = stopListener;
  }

  /**
   * Measured height of the content area. It is 0 before layout, and containers use it as the line
   * between normal and ready.
   */
  public int getHeaderHomeSiteHeight() {
    return findViewById(R.id.xlistview_header_content).getHeight();
  }

  public int getVisibleHeight() {
    return visibleHeight;
  }

  /**
   * Negative heights clamp to 0, so an upward drag past the top collapses the header instead of
   * passing a bad height. The existing params object is changed and then set again so that a new
   * layout is requested.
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
    // A repeated call with the current state does nothing, so the state-3 listener fires once per
    // entry.
    if (newState == state) return;

    if (newState == 2) { // 显示进度
      arrowImage.clearAnimation();
      arrowImage.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.VISIBLE);
    } else { // 显示箭头图片
      arrowImage.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.INVISIBLE);
    }

    // states: 0 normal, 1 ready, 2 refreshing, 3 done
    switch (newState) {
      // Returning to normal: from ready the arrow rotates back down, and from refreshing its
      // animation is cleared so it shows unrotated.
      case 0:
        if (state == 1) {
          arrowImage.startAnimation(rotateDownAnimation);
        }
        if (state == 2) {
          arrowImage.clearAnimation();
        }
        hintText.setText(R.string.drw_xListviewHeader_hintNormal);
        break;
      case 1:
        // Any leftover pose is cleared, the arrow rotates to point up, and the hint switches to
        // the ready text.
        if (state != 1) {
          arrowImage.clearAnimation();
          arrowImage.startAnimation(rotateUpAnimation);
          hintText.setText(R.string.drw_xListviewHeader_hintReady);
        }
        break;
      case 2:
        hintText.setText(R.string.drw_xListviewHeader_hintLoading);
        break;
      // State 3 sets no hint and only notifies the listener, so the previous text stays on screen.
      case 3:
        if(stopListener != null){
          stopListener.onStop(this);
        }
        break;
    }
    // Stored last so that the branches above can still compare against the previous state.
    state = newState;
  }
}
