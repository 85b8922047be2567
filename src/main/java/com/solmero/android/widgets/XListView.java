/*
 * A ListView with a pull-down refresh header and a pull-up load-more footer. onTouchEvent turns
 * raw-Y drag deltas, damped by 1.8, into header visible height at the top of the list or footer
 * bottom margin at the bottom. Releasing past a threshold sets refreshing or loadingMore and calls
 * IXListViewListener. A Scroller then animates the header or footer back in computeScroll, and
 * scrollTarget picks which one. Callers end the busy states with stopRefresh and stopLoadMore. The
 * header's onStop callback starts the header's return animation.
 */
package com.solmero.android.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * ListView with PullToRefresh and infinite load
 * <p>
 * <p>
 * XListViewHeader.OnStopListener 在CompatList完成操作后修改CompatList的State
 * <p>
 * 该类中的View Animation只管视觉上的变化
 * <p>
 * IXListViewListener负责业务逻辑
 */
public class XListView extends ListView implements AbsListView.OnScrollListener, XListViewHeader.OnStopListener {

    /**
     * -1 means no reference point yet; the next touch event sets one.
     */
    private float lastY = -1; // save event y
    // PullToRefresh相关
    private boolean pullRefreshEnabled = true; // 是否开启下拉刷新
    private boolean refreshing = false; // 是否刷新完成恢复原位的表示，用于区分触屏下拉和恢复原位2个状态
    private XListViewHeader header;

    // InfiniteLoad相关
    private boolean pullLoadEnabled; // 是否开启上拉加载
    private boolean loadingMore; // 是否加载中
    private XListViewFooter footer;
    private boolean footerAdded = false;

    // 其他
    private OnScrollListener scrollListener; // user's scroll listener
    private IXListViewListener listener;
    /**
     * The header height beyond which a release starts a refresh, and at which the header rests
     * while refreshing. It is reread on every layout.
     */
    private int headerHomeHeight;
    private Scroller scroller; // used for scroll back
    /**
     * 0 animates the header height and 1 animates the footer margin in computeScroll.
     */
    private int scrollTarget; // 恢复原位的时候区分操作的是header还是footer
    /**
     * Cached from onScroll. It counts header and footer rows too, so totalItemCount - 1 is the
     * position of the footer row.
     */
    private int totalItemCount;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public XListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // The list listens to itself to track totalItemCount. A client listener goes through the
        // override below and receives forwarded calls.
        super.setOnScrollListener(this);

        // init header view
        header = new XListViewHeaderCompat(context);
        header.setOnStopListener(this);
        // Added in init, before any setAdapter call, so the header always comes first.
        addHeaderView(header);

        // init footer view
        footer = new XListViewFooter(context);

        setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        headerHomeHeight = header.getHeaderHomeSiteHeight();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // make sure XListViewFooter is the last footer view, and only add once.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }

        super.setAdapter(adapter);
    }

    @Override
    public void onStop(XListViewHeader header) {
        // The header reports that it has finished, so it is animated back with the same rules as a
        // released drag.
        resetHeader();
    }

    /**
     * 是否开启触屏下拉刷新
     */
    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        pullRefreshEnabled = pullRefreshEnable;

        if (!pullRefreshEnabled) {
            // INVISIBLE hides the header's content but keeps its current height in the layout.
            header.setVisibility(View.INVISIBLE);
        } else {
            header.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否开启触屏上拉加载
     */
    public void setPullLoadEnable(boolean pullLoadEnable) {
        pullLoadEnabled = pullLoadEnable;
        if (!pullLoadEnabled) {
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            // make sure "pull up" is visible if load more done
            loadingMore = false;
            footer.show();
            footer.setState(0);

            // clicking the footer also starts loading more
            footer.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Clicks are ignored while a load is running, so onLoadMore is not fired
                    // twice.
                    if (!loadingMore) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    /**
     * call when refresh data finished
     * <p>
     * 如果操作成功,成功失败都需要要调用(通常成功后刷新页面,失败后给用户失败提示)
     */
    public void stopRefresh() {
        // Acts only during a refresh; calling it at other times does nothing.
        if (refreshing) {
            refreshing = false;
            // 更新header
            header.setState(3);
        }
    }

    /**
     * call when load data finished
     * <p>
     * 如果操作成功,成功失败都需要要调用(通常成功后刷新页面,失败后给用户失败提示)
     */
    public void stopLoadMore() {
        // Returns the footer to state 0, which shows the normal hint.
        if (loadingMore) {
            loadingMore = false;
            footer.setState(0);
        }
    }

    /**
     * 暂未使用
     *
     * @param time 更新刷新时间
     */
    public void setRefreshTime(String time) {
    }

    /**
     * 回调
     */
    private void notifyXScroll() {
        // Only client listeners that implement OnXScrollListener get this extra callback.
        if (scrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) scrollListener;
            l.onXScroll(this);
        }
    }

    private void updateHeader(float delta) {
        // The delta is added to the current height. While refreshing, or with refresh disabled,
        // only the height changes and the state is left alone.
        header.setVisibleHeight((int) delta + header.getVisibleHeight());
        // disable pull down
        if (pullRefreshEnabled && !refreshing) {

            // 向下滑动
            // 下到终点
            if (header.getVisibleHeight() > headerHomeHeight) {
                // State 1 once the pull passes the home height, otherwise 0. For example, with a
                // home height of 100, a header height of 120 gives 1.
                header.setState(1);
            } else {
                header.setState(0);
            }
        }

        // Keeps the list pinned to its first row while the header grows.
        setSelection(0);
    }

    /**
     * 恢复原位
     */
    private void resetHeader() {
        // Example with home height 100: refreshing at 150 animates to 100, refreshing at 80 stays
        // put, and not refreshing animates from any height to 0.
        int height = header.getVisibleHeight();
        // 如果是0,表示无变化,相当于下面判断的一个拓展
        if (height == 0) return;
        // refreshing and header isn't shown fully. do nothing.
        // 如果在refreshing并且下滑未到达底部,什么都不做
        // 如果在refreshing并且下滑到达底部,滑到loading状态
        // 如果不在refreshing,回到0
        if (refreshing && height <= headerHomeHeight) {
            return;
        }

        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (refreshing && height > headerHomeHeight) {
            finalHeight = headerHomeHeight;
        }

        scrollTarget = 0;
        // The y value runs from the current height to finalHeight over 400 ms; computeScroll
        // applies each step.
        scroller.startScroll(0, height, 0, finalHeight - height, 400);

        // trigger computeScroll
        invalidate();
    }

    private void updateFooter(float delta) {
        // setBottomMargin rejects negative values, so dragging back below zero leaves the margin
        // unchanged.
        int height = footer.getBottomMargin() + (int) delta;
        // disable pull up
        if (pullLoadEnabled && !loadingMore) {
            // 上滑的阈值
            if (height > 50) {
                footer.setState(1);
            } else {
                footer.setState(0);
            }
        }

        footer.setBottomMargin(height);
    }

    private void resetFooter() {
        int bottomMargin = footer.getBottomMargin();
        // There is nothing to animate when the footer margin is already 0.
        if (bottomMargin > 0) {
            scrollTarget = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Stays true until stopLoadMore or setPullLoadEnable(true), which keeps both the drag and
        // the click from starting a second load.
        loadingMore = true;
        footer.setState(2);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /**
     * 監聽事件

     * @param ev MotionEvent
     * @return boolean
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The first event after a reset sets the reference point, so a MOVE with no preceding DOWN
        // does not jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down; lastY moves forward on every MOVE, so each
                // delta is incremental.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // At the top with the header showing, or the finger moving down. A 90 px drag
                // grows the header by 50 px.
                if (getFirstVisiblePosition() == 0
                        && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部并且header已显示或正在向下滑动时,更新header
                    // delta ---> header要滑到的位置 偏移量
                    updateHeader(deltaY / 1.8f);
                    // 回调
                    notifyXScroll();
                } else if (getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    // 如果 lisView滑到区底部后上滑加载 || 提前上滑

                    // 取反↓
                    updateFooter(-deltaY / 1.8f);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Other action codes, including secondary-pointer events, fall through here too and
            // end the gesture.
            default:
                lastY = -1; // reset
                // 下滑回调
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    // 默认refreshing=false
                    // &&
                    // 默认pullRefreshEnabled=true
                    if (!refreshing && pullRefreshEnabled && header.getVisibleHeight() > headerHomeHeight) {
                        refreshing = true;
                        header.setState(2);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    // Runs even after a refresh starts; with refreshing now true, the header
                    // animates to the home height instead of to 0.
                    resetHeader();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.
                    if (pullLoadEnabled && footer.getBottomMargin() > 50 && !loadingMore) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }
        // The event always reaches ListView as well, so normal scrolling continues alongside the
        // header and footer effects.
        return super.onTouchEvent(ev);
    }

    /**
     * overrided ,Method for Scroller.
     */
    @Override
    public void computeScroll() {
        // Returns false once the animation is done. Until then, each frame applies the current y
        // and schedules another frame.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
                header.setVisibleHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyXScroll();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored instead of registered, so the list's own listener stays attached and forwards to
        // this one.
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
        // Cached before forwarding so that onTouchEvent can detect that the footer row is visible.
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
     * 联动信号
     */
    public interface OnXScrollListener extends OnScrollListener {
        /**
         * 联动
         * @param view XListView
         */
        void onXScroll(View view);
    }

    /**
     * listener
     *
     */
    public interface IXListViewListener {
        /**
         * onRefresh
         */
        void onRefresh();

        /**
         * onLoadMore
         */
        void onLoadMore();
    }
}
