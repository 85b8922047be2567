package com.solmero.android.payments.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solmero.android.common.utils.CommonAdapter;
import com.solmero.android.component.BaseFragment;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the payments library on an XListView. Subclasses load a page in loadData (or
 * requestData) and hand it to onDataLoaded; rows are filled in bindView (or bindItemView).
 */
public abstract class DRPayBaseListFragment<T> extends BaseFragment
    implements CommonAdapter.ViewBinder<T>, XListView.IXListViewListener {

  private static final int PAGE_SIZE = 10;

  private final boolean loadMoreEnabled;
  protected final String tag;
  private final int itemLayoutId;

  private XListView listView;
  private CommonAdapter<T> adapter;
  private final List<T> items = new ArrayList<>();
  /** Token of the latest request; onDataLoaded drops pages carrying another one. */
  private long requestTime;
  private int page;

  public DRPayBaseListFragment(boolean loadMoreEnabled, String tag, @LayoutRes int itemLayoutId) {
    this.loadMoreEnabled = loadMoreEnabled;
    this.tag = tag;
    this.itemLayoutId = itemLayoutId;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    listView = new XListView(inflater.getContext());
    listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    return listView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listView.setXListViewListener(this);
    listView.setPullLoadEnable(false);
    adapter = new CommonAdapter<>(getActivity(), items, this, itemLayoutId);
    initListView(listView);
    listView.setAdapter(adapter);
    showLoading(true);
    load(0);
  }

  protected void initListView(ListView listView) {
  }

  protected ListView getListView() {
    return listView;
  }

  private void load(int page) {
    requestTime = System.currentTimeMillis();
    loadData(page, PAGE_SIZE, requestTime);
  }

  protected void loadData(int page, int pageSize, long requestTime) {
    requestData(page, pageSize, requestTime);
  }

  protected void requestData(int page, int pageSize, long requestTime) {
  }

  @Override
  public void bindView(Context context, View view, T item, int position) {
    bindItemView(context, view, item, position);
  }

  public void bindItemView(Context context, View view, T item, int position) {
  }

  /**
   * Total item count of the list as the server knows it.
   */
  protected void setItemCount(int count) {
    adapter.setTotal(count);
  }

  /**
   * Shows a loaded page: page 0 replaces the rows, later pages append. Load-more stays on only
   * when enabled and hasMore says another page follows.
   */
  protected void onDataLoaded(int total, List<T> dataList, int page, long requestTime,
      boolean hasMore) {
    if (requestTime != this.requestTime || listView == null) {
      return;
    }
    hideLoading(true);
    this.page = page;
    if (page == 0) {
      items.clear();
    }
    if (dataList != null) {
      items.addAll(dataList);
    }
    adapter.notifyDataSetChanged();
    listView.stopRefresh();
    listView.stopLoadMore();
    listView.setPullLoadEnable(loadMoreEnabled && hasMore && items.size() < total);
  }

  @Override
  public void onApiFailed(Object requestTag, String msg, ContentWrapper<?> wrapper) {
    Log.d(tag, "request failed: " + requestTag);
    hideLoading(true);
    if (listView != null) {
      listView.stopRefresh();
      listView.stopLoadMore();
    }
    super.onApiFailed(requestTag, msg, wrapper);
  }

  @Override
  public void onRefresh() {
    load(0);
  }

  @Override
  public void onLoadMore() {
    load(page + 1);
  }
}
