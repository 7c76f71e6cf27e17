/*
 * Renders a single-picture timeline entry. The parent factory fills the status and comment rows,
 * and this factory loads the first thumbnail into the detail image. The image view carries the
 * bound entry as its tag; tapping it dispatches that entry with index 0, and other clicks go to
 * the parent handler.
 */
package com.nortator.xst.moments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.xst.R;
import com.nortator.xst.optimize.ItemActionListener;
import com.nortator.xst.optimize.MultipleItem;
import com.nortator.xst.optimize.Operations;

/**
 *
 *
 * 单图
 *
 **/
public class TimelinePictureFactory extends TimelineViewFactory {

  public TimelinePictureFactory(ItemActionListener<Operations> fragment) {
    super(fragment);
  }

  @Override public RecyclerView.ViewHolder createViewHolder(LayoutInflater inf, ViewGroup parent) {
    View view = inf.inflate(R.layout.moment_timeline_item_picture, parent, false);
    view.findViewById(R.id.adapter_item_status).setOnClickListener(this);
    view.findViewById(R.id.adapter_item_title).setOnClickListener(this);
    view.findViewById(R.id.adapter_item_left).setOnClickListener(this);
    final PictureHolder holder = new PictureHolder(view, this);
    initComments(view, holder.commentsAdapter);
    return holder;
  }

  @Override public void bindViewHolder(RecyclerView.ViewHolder x, MultipleItem item) {
    final TimelineMomentStatus.TimelineItem status = (TimelineMomentStatus.TimelineItem)item;
    bindStatus(x.itemView, status);

    final PictureHolder holder = (PictureHolder)x;
    bindComments(x.itemView, status, holder.commentsAdapter);

    final DisplayImageOptions optionsSimpleThumb;

    optionsSimpleThumb = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ic_photo_defult)
        .showImageOnFail(R.drawable.ic_photo_defult)
        .cacheInMemory(true).cacheOnDisk(true)
        .showImageForEmptyUri(R.drawable.ic_photo_defult)
        .build();

    // thumb_images must hold at least one URL, since get(0) throws on an empty list. Only the
    // first entry is shown.
    ImageLoader.getInstance()
        .displayImage(status.thumb_images.get(0)
            , holder.detailImage
            , optionsSimpleThumb);

    // The tag lets onClick send the entry without the holder keeping it.
    holder.detailImage.setTag(status);
  }

  private static class PictureHolder extends RecyclerView.ViewHolder {

    ImageView detailImage;

    CommentsAdapter commentsAdapter = new CommentsAdapter();

    public PictureHolder(View itemView, View.OnClickListener listener) {
      super(itemView);
      detailImage = itemView.findViewById(R.id.adapter_item_detail);
      // Taps on the detail image reach this factory's onClick through the listener argument.
      detailImage.setOnClickListener(listener);
    }
  }

  @Override public void onClick(View v) {
    if (R.id.adapter_item_detail == v.getId()) {
      // 0 is the position of the single image shown, matching the index the multi-image grid
      // reports for its first cell.
      dispatchChange(0, new Operations(v.getTag()));
    } else super.onClick(v);
  }

}
