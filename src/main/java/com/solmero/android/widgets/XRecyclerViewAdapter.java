/*
 * Generic RecyclerView adapter that holds a list of items and hands holder creation to a pluggable
 * ViewHolderCreator. Binding calls each XViewHolder's bind with the item at its position.
 * setViewHolderCreator must be called before the RecyclerView asks for holders. setData replaces
 * the list and refreshes every row. View types come from the creator when it also implements
 * MultipleViewType.
 */
package com.solmero.android.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerViewAdapter<D> extends RecyclerView.Adapter {

  /**
   * Starts empty, so the item count is 0 before setData is called.
   */
  private List<D> data = new ArrayList<>();
  private ViewHolderCreator viewHolderCreator;

  public void setData(List<D> data) {
    // The caller's list is stored by reference, so later changes to it show up only after a notify
    // call.
    this.data = data;
    notifyDataSetChanged();
  }

  public void setViewHolderCreator(ViewHolderCreator viewHolderCreator) {
    this.viewHolderCreator = viewHolderCreator;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast expects every holder to come from the creator as an XViewHolder.
    bindItem((XViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  public XViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    return viewHolderCreator.createViewHolder(parent, viewType);
  }

  public void bindItem(XViewHolder holder, int position) {
    holder.bind(data.get(position));
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  @Override
  public int getItemViewType(int position) {
    // A position equal to the list size gets Integer.MAX_VALUE, which keeps it apart from the
    // types the creator defines.
    if (position == data.size()) {
      return Integer.MAX_VALUE;
    }
    if (viewHolderCreator instanceof MultipleViewType) {
      return ((MultipleViewType) viewHolderCreator).getViewType(position);
    }
    // Without MultipleViewType, every row uses RecyclerView's default type 0.
    return super.getItemViewType(position);
  }

  public static abstract class XViewHolder<D> extends RecyclerView.ViewHolder {

    protected XViewHolder(View itemView) {
      super(itemView);
    }

    public abstract void bind(D data);
  }

  class DefaultLoadView extends XViewHolder {

    DefaultLoadView(View itemView) {
      super(itemView);
    }

    @Override
    public void bind(Object data) {
    }
  }

  public interface ViewHolderCreator {

    <VH extends XViewHolder> VH createViewHolder(ViewGroup parent, int viewType);
  }

  public interface MultipleViewType {

    int getViewType(int position);
  }
}
