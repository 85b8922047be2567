/*
 * Paged list base built on an XListView, which must have the id listView. init wires this fragment
 * as the refresh and load-more listener and adds a hidden no-data footer. A refresh runs refresh,
 * then requestData, then the subclass's loadData; the subclass then calls onDataLoaded with the
 * requestTime it was given. A response is dropped unless its requestTime matches the latest one.
 * finishLoading resets the request flags and decides whether pull-to-load stays on by comparing
 * the total with the adapter count.
 */
package com.welronix.bpo.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.solmero.android.common.utils.CommonAdapter;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.Entity;
import com.solmero.android.widgets.XListView;
import com.welronix.bpo.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

import retrofit2.adapter.rxjava2.Result;

/**
 * 分页列表的基类
 */
public abstract class BaseListFragment<I> extends BaseFragment implements CommonAdapter.ViewBinder<I>, XListView.IXListViewListener {

	protected XListView listView;
	protected CommonAdapter<I> adapter;
	/**
	 * Set by refresh and cleared in finishLoading. While set, the next onDataLoaded clears the
	 * adapter and requestData starts from index 0.
	 */
	private boolean refreshing;
	/**
	 * Gates requestData so only one request runs at a time; cleared when a request starts and set
	 * again by finishLoading, refresh and onDestroyView.
	 */
	protected boolean canRequest = true;
	/**
	 * Stamp of the latest requestData call, which onDataLoaded compares against each response's
	 * stamp.
	 */
	private long requestTime = System.currentTimeMillis();
	private int pageSize = 10;//默认分页10个元素
	private boolean loadMoreEnabled = true;
	private int itemLayoutId;
	private View footerView;

	public BaseListFragment(boolean loadMoreEnabled, int itemLayoutId) {
		// When false, pull-to-load stays off; itemLayoutId is the row layout given to the adapter.
		this.loadMoreEnabled = loadMoreEnabled;
		this.itemLayoutId = itemLayoutId;
	}

	public BaseListFragment(int itemLayoutId) {
		this(true, itemLayoutId);
	}

	@Override
	public final void init(Bundle state) {
		listView = (XListView) findView(root, R.id.listView);
		if (listView == null) {
			// Thrown inside init, so BaseFragment's guard reports it and shows the crash dialog.
			throw new RuntimeException("layout中没有找到id：listView");
		}
		listView.setXListViewListener(this);
		listView.setFadingEdgeLength(0);
		if (!loadMoreEnabled) {//设置是否可以上拉加载更多
			listView.setPullLoadEnable(false);
		}
		/*尾部隐藏的无数据视图*/
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.no_data_listview_footer, null);
		listView.addFooterView(footerView);
		hideEmptyView();
		// The adapter is cleared only in onDestroy, so a recreated view reattaches the existing
		// data.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}

		onListViewReady(listView);
	}

	protected void showEmptyView() {
		footerView.setVisibility(View.VISIBLE);
	}

	protected void hideEmptyView() {
		footerView.setVisibility(View.GONE);
	}

	@Override
	public int getContentViewResId() {
		return R.layout.normal_list_layout;
	}

	protected void onListViewReady(ListView listView) {
	}

	//请求时机为Fragment可见并且此时显示的页面并没有数据
	@Override
	protected void onVisible() {
		if ((adapter == null || adapter.getCount() == 0) && canRequest) {
			onReload();
		}
	}

	protected boolean shouldShowLoading() {
		return true;
	}

	protected int getItemCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Resets the flags so a request cut off by view destruction does not block the first
		// request of the next view.
		canRequest = true;
		refreshing = false;
		listView.stopLoadMore();
		listView.stopRefresh();
		super.onDestroyView();
	}


	protected final void onDataLoaded(long total, @Nullable List<I> dataList, int currentIndex, long requestTime) {
		// Example: a refresh at time t1 is followed by one at t2, so a response stamped t1 is
		// ignored and the list waits for t2's response.
		if (requestTime != this.requestTime) {
			return;
		}
		//没有总数但有数据时，视为还有更多数据
		if (total == 0 && dataList != null && dataList.size() > 0) {
			// With no total but a non-empty page, the total is treated as unbounded, so 10 items
			// with total 0 leave pull-to-load on.
			total = Integer.MAX_VALUE;
		}
		if (loadMoreEnabled) {
			listView.setPullLoadEnable(true);
		}

		//当 adapter为空的时候直接设置adapter
		if (adapter == null) {
			// The first response creates the adapter from a copy of the list whether or not a
			// refresh is running.
			adapter = new CommonAdapter<I>(getActivity(), dataList == null ? new ArrayList<I>() : new ArrayList<>(dataList), this, itemLayoutId);
			listView.setAdapter(adapter);
		} else {
			if (refreshing) {
				//刷新的时候清空所有数据
				adapter.clear();
			}
			//添加数据到adapter中
			adapter.addData(dataList, currentIndex);
		}
		// Must follow the adapter update, because finishLoading compares total with
		// adapter.getCount(), and the adapter is non-null here.
		finishLoading(true, (int) total);
		if (dataList != null && dataList.size() > 0) {
			adapter.setTotal((int) total);
		}

		adapter.notifyDataSetChanged();


		//显示或者隐藏无数据视图
		if (getItemCount() == 0) {
			showEmptyView();
		} else {
			hideEmptyView();
		}
	}


	//刷新数据
	protected final void refresh() {
		hideEmptyView();
		refreshing = true;
		canRequest = true;
		requestData();
	}

	private boolean requestData() {
		// Pull-to-load is off while a request is pending. When canRequest is false, nothing is
		// loaded and false is returned.
		listView.setPullLoadEnable(false);
		//首先判断此时是否可以请求
		if (canRequest) {
			canRequest = false;
			//重置请求时间
			requestTime = System.currentTimeMillis();
			//如果展示loading的条件成立展示loading
			if ((adapter == null || adapter.getCount() == 0) && shouldShowLoading()) {
				showLoading();
			}
			int currentIndex = adapter == null ? 0 : adapter.getIndex();
			if (refreshing) {
				currentIndex = 0;
			}
			loadData(currentIndex , getPageSize() , requestTime);
			return true;
		}
		return false;
	}

	protected final void finishLoading(boolean success, int total) {
		//重置标记
		this.canRequest = true;
		this.refreshing = false;
		//停止加载动画
		listView.stopLoadMore();
		listView.stopRefresh();
		if (success) {
			// Example: a total of 25 with 20 rows keeps pull-to-load on, and 25 rows turns it off.
			// On failure the setting is left unchanged.
			if (loadMoreEnabled && total > adapter.getCount()) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
		}
		//如果需要加载动画
		if (shouldShowLoading()) {
			hideLoading();
		}
	}


	/**
	 * The consumer must call onDataLoaded itself. Errors end loading as a failure and are passed
	 * on to onError.
	 */
	public <T extends Entity, C extends ContentWrapper<T> > void requestList(Object tag, Publisher<Result<C>> result, Consumer<C> consumer) {
		super.addRequest(
				tag,
				result,
				consumer,
				throwable -> {
					finishLoading(false, 0);
					//列表为空时隐藏无数据视图，否则停止加载动画
					if (getItemCount() == 0) {
						// An empty list keeps the footer hidden, so an error does not show the
						// no-data view.
						hideEmptyView();
					} else {
						listView.stopLoadMore();
						listView.stopRefresh();
					}
					onError(throwable == null ? null : throwable.getMessage());
				}

		);
	}

	protected void onError(String message) {
	}

	protected final int getPageSize() {
		return pageSize;
	}

	/**
	 * Unlike requestData, an empty adapter always gives index 0.
	 */
	private int getCurrentIndex() {
		return adapter == null || adapter.getCount() == 0 ? 0 : adapter.getIndex();
	}

	/**
	 * 重新加载数据的方法
	 */
	protected abstract void loadData(int currentIndex , int pageSize, long requestTime);


	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			// A fixed entry is added to the saved state before the superclass saves it, and the
			// fragment is then marked visible to the user.
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		}
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}

	@Override
	protected void onReload() {
		super.onReload();
		// Reloads only when there is nothing shown, through a full refresh.
		if (adapter == null || adapter.getCount() == 0) {
			refresh();
		}
	}

	//-----------------下拉刷新回调------------------
	@Override
	public void onRefresh() {
		refresh();
	}

	//-------------上拉加载回调-----------------
	@Override
	public void onLoadMore() {
		// Load-more skips the canRequest gate and reuses the current requestTime, so its response
		// passes the stamp check and is appended.
		loadData(getCurrentIndex() , getPageSize() , requestTime);
	}

}
