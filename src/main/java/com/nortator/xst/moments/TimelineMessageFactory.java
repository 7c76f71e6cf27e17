/*
 * Binds the header row that announces new comment messages. With a positive count it shows the
 * count and the latest sender's avatar; otherwise it hides the block. A tap on the bottom view
 * dispatches a reset with the code -10 to the listener.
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
import com.nortator.xst.optimize.BaseItemDelegate;
import com.nortator.xst.optimize.ItemActionListener;
import com.nortator.xst.optimize.MultipleItem;
import com.nortator.xst.optimize.Operations;

/**
 *
 *
 * 评论消息提醒
 *
 **/
public class TimelineMessageFactory extends BaseItemDelegate implements View.OnClickListener {

  public TimelineMessageFactory(ItemActionListener<Operations> listener) {
    super(listener);
  }

  @Override public RecyclerView.ViewHolder createViewHolder(final LayoutInflater inf, final ViewGroup parent) {
    final View view = inf.inflate(R.layout.moment_timeline_header_message, parent, false);
    // Only the bottom view is wired here, so the header's other areas do not trigger onClick.
    view.findViewById(R.id.adapter_bottom).setOnClickListener(this);
    return new RecyclerView.ViewHolder(view){};
  }

  @Override public void bindViewHolder(RecyclerView.ViewHolder x, MultipleItem item) {
    final TimelineMomentStatusMessage message = (TimelineMomentStatusMessage)item;
    final RelativeLayout layoutInfo = x.itemView.findViewWithTag("moment_new_message");
    // A zero or negative count hides the whole block. A count of 3 fills the string resource's
    // format with "3".
    if (message.count > 0) {
      layoutInfo.setVisibility(View.VISIBLE);
      final String formatStatus = x.itemView.getResources().getString(R.string.moment_timeline_message_count);
      ((TextView) layoutInfo.getChildAt(0)).setText(
          String.format(formatStatus, String.valueOf(message.count))
      );

      ImageView avatar = layoutInfo.findViewWithTag("message_avatar");

      // When there is no latest message, nothing is loaded and the avatar view is left as it was.
      if (null != message.latest_message) {
        final DisplayImageOptions optionsSimpleThumb;

        optionsSimpleThumb = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_default_uploader_avatar)
            .showImageOnLoading(R.drawable.ic_default_uploader_avatar)
            .cacheOnDisk(true).cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.ic_default_uploader_avatar)
            .build();

        ImageLoader.getInstance()
            .displayImage(message.latest_message.from_user_avatar
                , avatar
                , optionsSimpleThumb);
      }

    } else {
      layoutInfo.setVisibility(View.GONE);
    }
  }

  @Override public void onClick(View v) {
    // Every click arrives from the single wired view, so no id check is needed.
    dispatchReset(-10);
  }
}
