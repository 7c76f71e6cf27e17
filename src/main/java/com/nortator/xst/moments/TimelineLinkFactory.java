/*
 * Renders a shared-link timeline entry. Besides the common status and comment rows, it fills a
 * detail block with the link's thumbnail and title. The detail block carries the bound entry as
 * its tag. A tap on that block dispatches the entry with the code -40, and every other click falls
 * through to the parent factory's handling.
 */
package com.nortator.xst.moments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.xst.R;
import com.nortator.xst.optimize.ItemActionListener;
import com.nortator.xst.optimize.MultipleItem;
import com.nortator.xst.optimize.Operations;

/**
 *
 *
 * 分享链接
 *
 */


public class TimelineLinkFactory extends TimelineViewFactory {

  public TimelineLinkFactory(ItemActionListener<Operations> fragment) {
    super(fragment);
  }

  @Override public RecyclerView.ViewHolder createViewHolder(LayoutInflater inf, ViewGroup parent) {
    final View view = inf.inflate(R.layout.moment_timeline_item_link, parent, false);
    view.findViewById(R.id.adapter_item_status).setOnClickListener(this);
    view.findViewById(R.id.adapter_item_title).setOnClickListener(this);
    view.findViewById(R.id.adapter_item_left).setOnClickListener(this);
    // Unlike the other status factories, this one also routes the operate view's clicks to itself.
    view.findViewById(R.id.moments_item_operate).setOnClickListener(this);

    final LinkHolder holder = new LinkHolder(view, this);
    initComments(view, holder.commentsAdapter);
    return holder;
  }

  @Override public void bindViewHolder(RecyclerView.ViewHolder x, MultipleItem item) {
    final TimelineMomentStatus.TimelineItem timelineItem = (TimelineMomentStatus.TimelineItem) item;
    bindStatus(x.itemView, timelineItem);

    final LinkHolder holder = (LinkHolder)x;
    bindComments(x.itemView, timelineItem, holder.commentsAdapter);

    final DisplayImageOptions optionsSimpleThumb;

    optionsSimpleThumb = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ic_moment_default_link)
        .showImageForEmptyUri(R.drawable.ic_moment_default_link)
        .cacheInMemory(true).cacheOnDisk(true)
        .showImageOnFail(R.drawable.ic_moment_default_link)
        .build();


    // Children are read by position. The layout must keep the ImageView at index 0 and the title
    // TextView at index 1, or these casts fail.
    TextView title = (TextView) holder.detailLayout.getChildAt(1);
    title.setText(timelineItem.link_title);

    ImageView thumb = (ImageView) holder.detailLayout.getChildAt(0);

    ImageLoader.getInstance()
        .displayImage(timelineItem.link_thumb, thumb, optionsSimpleThumb);

    ((TextView) holder.detailLayout.getChildAt(1)).setText(timelineItem.link_title);

    // The entry is stored here so onClick can pass it to dispatchChange without a reference back
    // to the holder.
    holder.detailLayout.setTag(timelineItem);
  }

  private static class LinkHolder extends RecyclerView.ViewHolder {

    RelativeLayout detailLayout;

    CommentsAdapter commentsAdapter = new CommentsAdapter();

    public LinkHolder(View itemView, View.OnClickListener listener) {
      super(itemView);
      // The factory, passed in as the listener, receives detail clicks and separates them by the
      // id check in onClick.
      detailLayout = itemView.findViewById(R.id.adapter_item_detail);
      detailLayout.setOnClickListener(listener);
    }
  }

  @Override public void onClick(View v) {
    if (R.id.adapter_item_detail == v.getId()) {
      // Only the detail block is matched here; status, title, left and operate clicks go to the
      // parent handler.
      dispatchChange(-40, new Operations(v.getTag()));
    } else super.onClick(v);
  }
}
