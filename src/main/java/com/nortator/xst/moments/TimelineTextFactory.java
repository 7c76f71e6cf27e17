/*
 * Renders a text-only timeline entry using just the parent factory's status and comment binding,
 * with no extra content views. Header clicks are routed to the inherited onClick.
 */
package com.nortator.xst.moments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.xst.R;
import com.nortator.xst.optimize.ItemActionListener;
import com.nortator.xst.optimize.MultipleItem;
import com.nortator.xst.optimize.Operations;

/**
 *
 *
 * 文字status
 *
 **/
public class TimelineTextFactory extends TimelineViewFactory {

  public TimelineTextFactory(ItemActionListener<Operations> fragment) {
    super(fragment);
  }

  @Override public RecyclerView.ViewHolder createViewHolder(LayoutInflater inf, ViewGroup parent) {
    View view = inf.inflate(R.layout.moment_timeline_item_text, parent, false);
    view.findViewById(R.id.adapter_item_status).setOnClickListener(this);
    view.findViewById(R.id.adapter_item_title).setOnClickListener(this);
    view.findViewById(R.id.adapter_item_left).setOnClickListener(this);
    // The holder must be built first, because initComments wires the comments list to the adapter
    // the holder owns.
    final TextHolder holder = new TextHolder(view);
    initComments(view, holder.commentsAdapter);
    return holder;
  }

  @Override public void bindViewHolder(RecyclerView.ViewHolder x, MultipleItem item) {
    final TimelineMomentStatus.TimelineItem status = (TimelineMomentStatus.TimelineItem)item;
    bindStatus(x.itemView, status);

    final TextHolder holder = (TextHolder)x;
    // Nothing beyond the shared status and comments is bound for this type.
    bindComments(x.itemView, status, holder.commentsAdapter);
  }

  private static class TextHolder extends RecyclerView.ViewHolder {

    /**
     * The adapter is created per holder, so each recycled row keeps its own comments list adapter.
     */
    CommentsAdapter commentsAdapter = new CommentsAdapter();

    public TextHolder(View itemView) {
      super(itemView);
    }
  }

}
