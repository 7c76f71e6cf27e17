/*
 * Renders a timeline entry with several thumbnails. The parent factory fills the shared status and
 * comment rows, and a nested three-column grid shows each URL in thumb_images. On bind, each grid
 * cell stores its URL as its view tag. A click reads that tag back, finds its index in the grid's
 * list and dispatches the index together with the entry the holder was last bound to.
 */
package com.nortator.xst.moments;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nortator.xst.R;
import com.nortator.xst.optimize.ItemActionListener;
import com.nortator.xst.optimize.MultipleItem;
import com.nortator.xst.optimize.Operations;
import com.nortator.xst.optimize.SimpleRecycleAdapter;

/**
 *
 *
 * 多图
 *
 *
 **/
public class TimelineImagesFactory extends TimelineViewFactory {

  public TimelineImagesFactory(ItemActionListener<Operations> fragment) {
    super(fragment);
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(LayoutInflater inf, ViewGroup parent) {
    // The three header views send their clicks to this factory's inherited onClick. The holder
    // must exist before initComments runs, because the comments list is wired to the adapter the
    // holder owns.
    View view = inf.inflate(R.layout.moment_timeline_item_complex_images, parent, false);
    view.findViewById(R.id.adapter_item_status).setOnClickListener(this);
    view.findViewById(R.id.adapter_item_title).setOnClickListener(this);
    view.findViewById(R.id.adapter_item_left).setOnClickListener(this);
    final ComplexImagesHolder holder = new ComplexImagesHolder(view, this);
    initComments(view, holder.commentsAdapter);
    return holder;
  }

  @Override
  public void bindViewHolder(RecyclerView.ViewHolder x, MultipleItem item) {
    final TimelineMomentStatus.TimelineItem status = (TimelineMomentStatus.TimelineItem)item;
    bindStatus(x.itemView, status);

    final ComplexImagesHolder holder = (ComplexImagesHolder)x;
    bindComments(x.itemView, status, holder.commentsAdapter);
    // The grid contents are replaced before setItem, and both come from the same status, so a
    // later click pairs the index with this entry. With seven URLs, the three-column grid lays out
    // rows of 3, 3 and 1.
    holder.imagesAdapter.replaceAll(status.thumb_images);
    holder.setItem(status);
  }

  private static class ComplexImagesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TimelineMomentStatus.TimelineItem item;

    final TimelineImagesFactory factory;

    final CommentsAdapter commentsAdapter;

    final ImagesAdapter imagesAdapter = new ImagesAdapter();

    public ComplexImagesHolder(View itemView, TimelineImagesFactory factory) {
      super(itemView);
      commentsAdapter = new CommentsAdapter();
      // The listener is set before setAdapter, so every cell the grid creates receives it in
      // onCreateViewHolder.
      imagesAdapter.setClickListener(this);
      RecyclerView recyclerView = itemView.findViewWithTag("timeline_complex_images");
      recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
      recyclerView.setAdapter(imagesAdapter);
      this.factory = factory;
    }

    public void setItem(TimelineMomentStatus.TimelineItem item) {
      this.item = item;
    }

    public TimelineMomentStatus.TimelineItem getItem() {
      return item;
    }

    @Override public void onClick(View v) {
      if (null != factory) {
        // A cell carries its URL as its tag only after it is bound, and an untagged view is
        // ignored. indexOf returns the first match: for [a, b, c] a tap on b gives 1, and a
        // repeated URL always reports its first position.
        if (null != v.getTag()) {
          String url = (String)v.getTag();
          factory.dispatchChange(
              imagesAdapter.getItems().indexOf(url)
              , new Operations(item)
          );
        }
      }
    }
  }

  private static class ImagesAdapter extends SimpleRecycleAdapter<String, RecyclerView.ViewHolder> {

    private View.OnClickListener clickListener;

    void setClickListener(View.OnClickListener listener) {
      clickListener = listener;
    }

    @Override public
    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      final LayoutInflater inf = LayoutInflater.from(parent.getContext());
      final View view = inf.inflate(R.layout.moment_timeline_item_images, parent, false);
      // One listener, the owning holder, serves every cell.
      view.setOnClickListener(clickListener);
      return new RecyclerView.ViewHolder(view){};
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      final DisplayImageOptions optionsSimpleThumb;

      optionsSimpleThumb = new DisplayImageOptions.Builder()
          .showImageOnLoading(R.drawable.ic_photo_defult)
          .showImageOnFail(R.drawable.ic_photo_defult)
          .cacheInMemory(true).cacheOnDisk(true)
          .showImageForEmptyUri(R.drawable.ic_photo_defult)
          .build();
      final ImageView thumb = holder.itemView.findViewWithTag("moments_item_image");
      // The false argument tells the loader not to use the view's measured size when choosing the
      // decode size.
      final ImageViewAware aware = new ImageViewAware(thumb, false);

      ImageLoader.getInstance().displayImage(getItem(position)
          , aware, optionsSimpleThumb);
      // The holder's onClick reads this tag back to find the cell's position.
      holder.itemView.setTag(getItem(position));

    }
  }

}
