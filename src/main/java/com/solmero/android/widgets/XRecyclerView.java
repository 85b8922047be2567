/*
 * RecyclerView subclass that adds no behaviour. Each constructor passes its arguments straight to
 * RecyclerView, so it behaves exactly like its parent.
 */
package com.solmero.android.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class XRecyclerView extends RecyclerView {

  public XRecyclerView(Context context) {
    super(context);
  }

  public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public XRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
