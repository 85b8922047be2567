/*
 * ListView with pull-down-to-refresh and pull-up-to-load-more, using XListViewHeaderCircle as a
 * list header and XListViewFooter as the last footer. onTouchEvent measures raw finger movement
 * and grows the header height or the footer bottom margin by that distance divided by 1.8. On
 * release it may start a refresh or a load, then hands the settling to a Scroller that
 * computeScroll replays frame by frame. The list installs itself as its own scroll listener to
 * track totalItemCount and forwards events to the user's listener. isRefreshing and isLoading
 * block new triggers while one is active.
 */
package com.solmero.android.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Deprecated
public class XListViewWithCircleHeader extends ListView implements
    AbsListView.OnScrollListener {

  /**
   * -1 means "no previous point". It is reset when each gesture ends so the next event starts a
   * fresh delta.
   */
  private float lastTouchY = -1;
  private XListViewHeaderCircle headerView;
  private LinearLayout headerContent;
  private XListViewFooter footerView;
  // total list items, used to detect is at the bottom of listview.
  private int totalItemCount;
  /**
   * Height of the circle content, captured after the first layout. Pulling past it makes the
   * header ready, and releasing past it starts a refresh.
   */
  private int headerContentHeight;
  private Scroller scroller; // used for scroll back
  /**
   * 0 makes computeScroll apply the Scroller value to the header height, and 1 applies it to the
   * footer bottom margin.
   */
  private int scrollTarget;
  // -- footer view
  private boolean isLoading;

  private boolean pullLoadEnabled;
  // -- header view
  private boolean pullRefreshEnabled = true;
  // the interface to trigger refresh and load more.
  private IXListViewListener listener;
  // is refreshing.
  private boolean isRefreshing = false;
  /**
   * Guards against adding the footer more than once when setAdapter is called repeatedly.
   */
  private boolean footerAdded = false;
  private AbsListView.OnScrollListener scrollListener;

  public XListViewWithCircleHeader(Context context) {
    super(context);
    initView(context);
  }

  public XListViewWithCircleHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public XListViewWithCircleHeader(Context context, AttributeSet attrs,
                                   int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public XListViewWithCircleHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView(context);
  }

  private void initView(Context context) {
    // A decelerating interpolator makes the snap-back start fast and slow down near its end.
    scroller = new Scroller(context, new DecelerateInterpolator());
    // XListView need the scroll event, and it will dispatch the event to
    // user's listener (as a proxy).
    super.setOnScrollListener(this);

    // init header view
    headerView = new XListViewHeaderCircle(context);
    headerContent = (LinearLayout) headerView
        .findViewById(R.id.xlistview_header_content_circle);
    // The header is list position 0, so getFirstVisiblePosition() == 0 means the header region is
    // on screen.
    addHeaderView(headerView);

    // init footer view
    footerView = new XListViewFooter(context);

    // init header height
    headerView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // Read only once, because the listener removes itself on the first global layout.
            // Later size changes to the content are not picked up.
            headerContentHeight = headerContent.getHeight();
            getViewTreeObserver()
                .removeGlobalOnLayoutListener(this);
          }
        });
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    // make sure XListViewFooter is the last footer view, and only add once.
    if (!footerAdded) {
      footerAdded = true;
      addFooterView(footerView);
    }
    super.setAdapter(adapter);
  }

  /**
   * Enable or disable pull down refresh feature.
   */
  public void setPullRefreshEnable(boolean enable) {
    pullRefreshEnabled = enable;
    if (!pullRefreshEnabled) {
      // Only the content is hidden. The header can still be dragged open, but its state is not
      // updated and no refresh fires on release.
      headerContent.setVisibility(View.INVISIBLE);
    } else {
      // Re-enabling ends any refresh in progress and collapses the header.
      isRefreshing = false;
      headerContent.setVisibility(View.VISIBLE);
      // Header state returns to normal before the collapse, so a later pull starts from a clean
      // state.
      headerView.setState(0);
      resetHeader();
    }
  }

  /**
   * Enable or disable pull up load more feature.
   */
  public void setPullLoadEnable(boolean enable) {
    pullLoadEnabled = enable;
    if (!pullLoadEnabled) {
      footerView.hide();
      footerView.setOnClickListener(null);
    } else {
      // Re-enabling clears the loading flag so that pulls and clicks can trigger a load again.
      isLoading = false;
      footerView.show();
      footerView.setState(0);
      // both "pull up" and "click" will invoke load more.
      footerView.setOnClickListener(new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
          VdsAgent.onClick(this, view);
          if (!isLoading) {
            startLoadMore();
          }
        }
      });
    }
  }

  /**
   * Only scroll listeners that implement OnXScrollListener get onXScroll. Plain listeners are
   * skipped.
   */
  private void notifyScroll() {
    if (scrollListener instanceof OnXScrollListener) {
      ((OnXScrollListener) scrollListener).onXScroll(this);
    }
  }

  /**
   * Adds the scaled drag to the current height, which the header clamps at 0. The state becomes
   * ready once the height exceeds headerContentHeight and normal otherwise. Example: with a 120 px
   * content, a height of 100 and a delta of 30 gives 130, so the state is 1.
   */
  private void updateHeaderHeight(float delta) {
    headerView.setVisibleHeight((int) delta
        + headerView.getVisibleHeight());
    if (pullRefreshEnabled && !isRefreshing) { // 未处于刷新状态，更新状态
      if (headerView.getVisibleHeight() > headerContentHeight) {
        headerView.setState(1);
      } else {
        headerView.setState(0);
      }
    }
    // Keeps the list pinned at its top while the header grows.
    setSelection(0); // scroll to top each time
  }

  /**
   * reset header view's height.
   */
  private void resetHeader() {
    // If the header is closed, nothing happens. If refreshing at or below the content height, it
    // is left showing. Otherwise it scrolls to the content height while refreshing, or to 0 when
    // not. Example: refreshing at 200 px with a 120 px content scrolls by -80 over 400 ms.
    int height = headerView.getVisibleHeight();
    if (height == 0) {
      return;
    }
    if (isRefreshing && height <= headerContentHeight) {
      return;
    }
    int finalHeight = 0;
    this.scrollTarget = 0;
    if (isRefreshing && height > headerContentHeight) {
      finalHeight = headerContentHeight;
    }
    scroller.startScroll(0, height, 0, finalHeight - height, 400);
    invalidate();
  }

  /**
   * The footer pull is stored as the footer's bottom margin, and more than 50 px means a release
   * will load. Example: a margin of 40 plus 15 gives 55, so the state is 1.
   */
  private void updateFooterHeight(float delta) {
    int height = footerView.getBottomMargin() + (int) delta;
    if (pullLoadEnabled && !isLoading) {
      if (height > 50) {
        footerView.setState(1);
      } else {
        footerView.setState(0);
      }
    }
    footerView.setBottomMargin(height);
  }

  private void resetFooter() {
    int bottomMargin = footerView.getBottomMargin();
    // Only a positive margin is animated back to 0. The Scroller moves from the margin by its
    // negative.
    if (bottomMargin > 0) {
      this.scrollTarget = 1;
      scroller.startScroll(0, bottomMargin, 0, -bottomMargin,
          400);
      invalidate();
    }
  }

  private void startLoadMore() {
    // Set before the callback, so clicks and pulls during the load are ignored until
    // setPullLoadEnable(true) clears the flag.
    isLoading = true;
    footerView.setState(2);
    if (listener != null) {
      listener.onLoadMore();
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // If the first event seen in a gesture is not DOWN, the last point is seeded from it so the
    // first MOVE delta is 0 instead of being measured from -1.
    if (lastTouchY == -1) {
      lastTouchY = ev.getRawY();
    }
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastTouchY = ev.getRawY();
        break;
      case MotionEvent.ACTION_MOVE:
        // Raw screen Y keeps the delta independent of the list scrolling under the finger.
        float deltaY = ev.getRawY() - lastTouchY;
        lastTouchY = ev.getRawY();
        // The header wins when the first row is visible and the header is already open or the
        // finger moves down. The footer wins when the last row is visible and it is already pulled
        // or the finger moves up. Dividing by 1.8 gives a resistive feel: a 90 px move changes the
        // size by 50.
        if (getFirstVisiblePosition() == 0
            && (headerView.getVisibleHeight() > 0 || deltaY > 0)) {
          // the first item is showing, header has shown or pull down.
          updateHeaderHeight(deltaY / 1.8f);
          notifyScroll();
        } else if (getLastVisiblePosition() == totalItemCount - 1
            && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
          // last item, already pulled up or want to pull up.
          updateFooterHeight(-deltaY / 1.8f);
        }
        break;
      // UP, CANCEL and any other action end the gesture.
      default:
        lastTouchY = -1; // reset
        if (getFirstVisiblePosition() == 0) {
          // invoke refresh
          if (!isRefreshing && pullRefreshEnabled && headerView.getVisibleHeight() > headerContentHeight) {
            // The flag and header state are set before onRefresh, so a callback that runs at once
            // already sees the refreshing state.
            isRefreshing = true;
            headerView.setState(2);
            if (listener != null) {
              listener.onRefresh();
            }
          }
          // Runs whether or not a refresh started: it collapses an idle header or trims a
          // refreshing one to the content height.
          resetHeader();
        } else if (getLastVisiblePosition() == totalItemCount - 1) {
          // invoke load more.
          if (pullLoadEnabled && footerView.getBottomMargin() > 50 && !isLoading) {
            startLoadMore();
          }
          resetFooter();
        }
        break;
    }
    // Always passes the event to ListView, so normal scrolling and clicks keep working alongside
    // the pull handling.
    return super.onTouchEvent(ev);
  }

  @Override
  public void computeScroll() {
    if (scroller.computeScrollOffset()) { // 还没回滚到指定位置
      if (scrollTarget == 0) { // headerView need
        headerView.setVisibleHeight(scroller
            .getCurrY());
      } else { // footerView need
        footerView.setBottomMargin(scroller
            .getCurrY());
      }
      postInvalidate(); // 继续绘制
      // Header and footer animation frames also count as scroll events for OnXScrollListener.
      notifyScroll();
    }
    super.computeScroll();
  }

  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener l) {
    // Stored, not installed. The list stays its own real listener (set in initView) and forwards
    // each event.
    scrollListener = l;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollListener != null) {
      scrollListener.onScrollStateChanged(view, scrollState);
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
                       int visibleItemCount, int totalItemCount) {
    // The count includes the header and footer rows, so totalItemCount - 1 is the last row, which
    // is the footer once it has been added.
    this.totalItemCount = totalItemCount;
    if (scrollListener != null) {
      scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
          totalItemCount);
    }
  }

  public void setXListViewListener(IXListViewListener l) {
    listener = l;
  }

  /**
   * you can listen ListView.OnScrollListener or this one. it will invoke
   * onXScroll when header/footer scroll.
   */
  public interface OnXScrollListener extends AbsListView.OnScrollListener {
    /**
     * Called on every drag step of the header and on each frame of a header or footer snap-back.
     */
    void onXScroll(View view);
  }

  /**
   * implements this interface to get refresh/load more event.
   */
  public interface IXListViewListener {
    /**
     * Called once per refresh, on release past the content height while not already refreshing.
     */
    void onRefresh();

    /**
     * Called when a pull past 50 px is released or the footer is clicked, and only while no load
     * is running.
     */
    void onLoadMore();
  }

}
