/*
 * Binds the shared parts of a timeline entry for subclasses that build the rest of the item view:
 * the publisher's avatar and nickname, the text, the location, the upvote count and the comment
 * list. Subclasses call initComments once for each created view, then call bindComments and
 * bindStatus on every bind. bindStatus stores the item as the tag of each clickable view. When
 * this object is the views' click listener, onClick reads that tag back and turns the view id into
 * one of the action codes sent to the listener held by BaseItemDelegate.
 */
package com.nortator.xst.moments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortator.xst.R;
import com.nortator.xst.optimize.BaseItemDelegate;
import com.nortator.xst.optimize.ItemActionListener;
import com.nortator.xst.optimize.Operations;

/**
 * 动态条目的公共部分：发布人、内容、点赞和评论
 */
public abstract class TimelineViewFactory extends BaseItemDelegate {

    /**
     * 点赞
     */
    public static final int ACTION_UPVOTE = -20;
    /**
     * 更多操作
     */
    public static final int ACTION_OPERATE = -30;
    /**
     * 查看发布人
     */
    public static final int ACTION_USER = -50;

    /**
     * Shared by all instances. The default avatar shows while loading, for an empty URI and on
     * failure, so a recycled view shows the default rather than the previous entry's picture while
     * the new one loads.
     */
    private static final DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_default_uploader_avatar)
            .showImageForEmptyUri(R.drawable.ic_default_uploader_avatar)
            .showImageOnFail(R.drawable.ic_default_uploader_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public TimelineViewFactory(ItemActionListener<Operations> listener) {
        super(listener);
    }

    /**
     * Runs once per created view. The comments are laid out vertically, and nested scrolling is
     * off so the inner list moves with the outer one instead of scrolling on its own.
     */
    protected void initComments(View itemView, CommentsAdapter adapter) {
        RecyclerView comments = itemView.findViewWithTag("moments_item_comments");
        comments.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        comments.setNestedScrollingEnabled(false);
        comments.setAdapter(adapter);
    }

    protected void bindComments(View itemView, TimelineMomentStatus.TimelineItem item, CommentsAdapter adapter) {
        adapter.replaceAll(item.comments);
        View comments = itemView.findViewWithTag("moments_item_comments");
        // The list is hidden when the adapter reports no items after the replace, so an entry
        // without comments leaves no empty block.
        comments.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    protected void bindStatus(View itemView, TimelineMomentStatus.TimelineItem item) {
        ImageView avatar = itemView.findViewById(R.id.adapter_item_left);
        ImageLoader.getInstance().displayImage(item.avatar, avatar, AVATAR_OPTIONS);
        // The tag carries the item to onClick. It must be set on every bind because views are
        // recycled between entries.
        avatar.setTag(item);

        TextView nickname = itemView.findViewById(R.id.adapter_item_title);
        nickname.setText(item.nickname);
        nickname.setTag(item);

        TextView content = itemView.findViewWithTag("moments_item_content");
        content.setText(item.content);
        // Null or empty content hides the text row instead of leaving a blank gap.
        content.setVisibility(TextUtils.isEmpty(item.content) ? View.GONE : View.VISIBLE);

        TextView location = itemView.findViewWithTag("moments_item_location");
        location.setText(item.location);
        location.setVisibility(TextUtils.isEmpty(item.location) ? View.GONE : View.VISIBLE);

        // 点赞数，已点赞时为选中状态
        TextView upvote = itemView.findViewById(R.id.adapter_item_status);
        upvote.setText(String.valueOf(item.upvote_count));
        // is_upvoted is compared with 1 only, so any other value shows the unselected state.
        upvote.setSelected(item.is_upvoted == 1);
        upvote.setTag(item);

        View operate = itemView.findViewById(R.id.moments_item_operate);
        // Only some layouts have the operate button, so a missing view is skipped.
        if (operate != null) {
            operate.setTag(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Views without an item tag are ignored, so a click that arrives before bindStatus has
        // tagged the view sends nothing.
        if (!(v.getTag() instanceof TimelineMomentStatus.TimelineItem)) {
            return;
        }
        if (R.id.adapter_item_status == v.getId()) {
            dispatchChange(ACTION_UPVOTE, new Operations(v.getTag()));
        } else if (R.id.moments_item_operate == v.getId()) {
            dispatchChange(ACTION_OPERATE, new Operations(v.getTag()));
        } else {
            // Every other tagged view, such as the avatar or the nickname, falls through to the
            // publisher action.
            dispatchChange(ACTION_USER, new Operations(v.getTag()));
        }
    }
}
