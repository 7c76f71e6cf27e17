/*
 * Binds the footer row of the timeline. It shows a spinner and a loading message while more
 * entries are expected, and hides the spinner once loading is finished.
 */
package com.nortator.xst.moments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.xst.R;
import com.nortator.xst.optimize.BaseItemDelegate;
import com.nortator.xst.optimize.ItemActionListener;
import com.nortator.xst.optimize.MultipleItem;
import com.nortator.xst.optimize.Operations;

/**
 *
 *
 * 加载中 / 加载完成 提示
 *
 */


public class TimelineLoadingFactory extends BaseItemDelegate {

  public TimelineLoadingFactory(ItemActionListener<Operations> fragment) {
    super(fragment);
  }

  @Override public RecyclerView.ViewHolder createViewHolder(LayoutInflater inf, ViewGroup parent) {
    final View view = inf.inflate(R.layout.basic_recycle_item_loading, parent, false);
    return new RecyclerView.ViewHolder(view) {};
  }

  @Override public void bindViewHolder(RecyclerView.ViewHolder x, MultipleItem item) {
    final TimelineMomentStatusLoading loading = (TimelineMomentStatusLoading) item;
    // When finish is true, the bar is hidden and the finished text is shown; when false, the bar
    // is shown with the loading title. Both views are set either way, so a recycled row is always
    // reset.
    x.itemView.findViewWithTag("loading_bar").setVisibility(loading.finish ? View.GONE : View.VISIBLE);
    TextView text = x.itemView.findViewWithTag("loading_text");
    text.setText(loading.finish ? R.string.recycle_loading_finish : R.string.recycle_loading_title);
  }
}
