package com.solmero.android.common.utils;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one item layout; the binder fills each item's view. Pages are added at
 * their start index, so a list can grow page by page up to the total the server reports.
 */
public class CommonAdapter<I> extends BaseAdapter {

    public interface ViewBinder<I> {
        void bindView(Context context, View view, I item, int position);
    }

    private final Context context;
    private final List<I> items;
    private final ViewBinder<I> binder;
    private final int layoutId;
    private int total;

    public CommonAdapter(Context context, List<I> items, ViewBinder<I> binder, @LayoutRes int layoutId) {
        this.context = context;
        this.binder = binder;
        this.layoutId = layoutId;
        // Backed by the caller's list (callers refill it in place), or its own when none is given.
        this.items = items != null ? items : new ArrayList<I>();
    }

    /**
     * Puts a page at its start index: items from there on are replaced, beyond the end appended.
     */
    public void addData(List<? extends I> page, int index) {
        if (page == null) {
            return;
        }
        if (index < items.size()) {
            items.subList(index, items.size()).clear();
        }
        items.addAll(page);
    }

    public void setData(List<? extends I> data, int index) {
        clear();
        addData(data, index);
    }

    public void clear() {
        items.clear();
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    /**
     * The start index of the next page.
     */
    public int getIndex() {
        return items.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public I getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        binder.bindView(context, view, getItem(position), position);
        return view;
    }
}
