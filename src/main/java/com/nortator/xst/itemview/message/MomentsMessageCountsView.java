/*
 * Binds the moments summary row of the message box: a description built from the latest message,
 * an unread-count badge, and a tap that opens XstMessageMomentActivity for a result with request
 * code 10. setActivity has to be called before the row is tapped, because the click uses the
 * activity without a null check.
 */
package com.nortator.xst.itemview.message;

import android.content.Intent;
import android.support.annotation.NonNull;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.activity.XstMessageMomentActivity;
import com.nortator.xst.databean.MsgBoxItemBean;

/**
 * 消息盒子商圈模块的可展示的消息数量
 */

public class MomentsMessageCountsView extends MultiItemView<MsgBoxItemBean.MessageTop>{
    private BaseActivity activity;

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull MsgBoxItemBean.MessageTop data, int position) {

        BGABadgeImageView imageView = holder.getView(R.id.adapter_left);

        // With no latest message the row's own title is shown. Actions "1", "2" and "3" append the
        // action phrase to the sender's title, so title "A" with action "3" gives "A点赞了您的动态". Any
        // other action leaves the text from an earlier bind.
        if (data.latest_message == null){
            holder.setText(R.id.adapter_item_desc, data.title);
        }else {
            if ("1".equals(data.latest_message.action)){
                holder.setText(R.id.adapter_item_desc, new StringBuilder(data.latest_message.title).append("评论了您的动态"));
            }else if ("2".equals(data.latest_message.action)){
                holder.setText(R.id.adapter_item_desc, new StringBuilder(data.latest_message.title).append("回复了您的评论"));
            }else if ("3".equals(data.latest_message.action)){
                holder.setText(R.id.adapter_item_desc, new StringBuilder(data.latest_message.title).append("点赞了您的动态"));
            }
        }

        // A positive unread count is shown as the badge text, e.g. 4 shows "4"; zero or a negative
        // count hides the badge.
        if (data.unread_moment_message_count > 0){
            // A positive count is shown as the badge text, so 4 shows "4"; zero or a negative
            // count hides the badge.
            imageView.showTextBadge(String.valueOf(data.unread_moment_message_count));
        }else {
            imageView.hiddenBadge();
        }

        holder.getItemView().setOnClickListener(v -> {
            Intent in = new Intent(activity, XstMessageMomentActivity.class);
            // Request code 10 is what the calling activity sees in its result callback.
            activity.startActivityForResult(in, 10);

        });
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.message_box_item_moments;
    }
}
