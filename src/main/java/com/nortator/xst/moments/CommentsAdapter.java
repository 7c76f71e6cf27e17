/*
 * Shows each comment of a moment as one line of text, using the item list kept by
 * SimpleRecycleAdapter. The holder is an empty anonymous ViewHolder, and the text view is looked
 * up by its tag on every bind.
 */
package com.nortator.xst.moments;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.xst.R;
import com.nortator.xst.optimize.SimpleRecycleAdapter;

/**
 * 动态下的评论列表：“昵称：内容”，回复写成“昵称 回复 昵称：内容”
 */
public class CommentsAdapter extends SimpleRecycleAdapter<TimelineMomentStatus.TimelineComments, RecyclerView.ViewHolder> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.moment_timeline_item_comment, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TimelineMomentStatus.TimelineComments comment = getItem(position);
        StringBuilder text = new StringBuilder();
        text.append(comment.nickname);
        // An empty or null reply target gives "nickname：content". For example, "A", "B" and "hi"
        // give "A 回复 B：hi". A null nickname or content is appended as "null" by StringBuilder.
        if (!TextUtils.isEmpty(comment.to_nickname)) {
            text.append(" 回复 ").append(comment.to_nickname);
        }
        text.append("：").append(comment.content);
        // The layout's text view must carry the tag "comment_text"; otherwise findViewWithTag
        // returns null.
        TextView textView = holder.itemView.findViewWithTag("comment_text");
        textView.setText(text.toString());
    }
}
