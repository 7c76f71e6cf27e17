/*
 * Binds message box entries of type "5" to the info layout: a thumbs-up icon, a day label, an
 * unread dot, and a title whose summary part is drawn in a font loaded from assets. matches
 * accepts only type "5", while MessageOthersView accepts every other type, so each entry goes to
 * one of the two views. setActivity has to be called before binding for the title and the click
 * handler to be set; without it convert stops after the badge. A tap opens ResearchInfoActivity
 * with the object id and then reports the bound position to the item listener.
 */
package com.nortator.xst.itemview.message;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.procalendar.util.CustomTypefaceSpan;
import com.nortator.procalendar.util.TimeUtil;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.xst.R;
import com.nortator.xst.databean.MsgBoxItemBean;

/**
 * 消息盒子的热点资讯的点赞消息
 */

public class MessageInfoView extends MultiItemView<MsgBoxItemBean.MessageListsBean.DataBean> {
    /**
     * Held as a strong reference, unlike the WeakReference in MessageOthersView.
     */
    private BaseActivity activity;

    private PerformItemListener<Integer> itemListener;

    public void setItemView(MultiItemView<MsgBoxItemBean.MessageListsBean.DataBean> view) {
        addChild(view);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setItemListener(PerformItemListener<Integer> itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull MsgBoxItemBean.MessageListsBean.DataBean data, int position) {
        holder.setImageResource(R.id.adapter_item_left, R.drawable.ic_msg_thumbup);

        // A negative result shows the raw time string, 0 shows "今天", and a positive value such as
        // 3 shows "3天前".
        int delta = TimeUtil.daysSince(data.getTime());
        if(delta < 0) {
            holder.setText(R.id.adapter_item_time, data.getTime());
        } else if(delta == 0) {
            holder.setText(R.id.adapter_item_time, "今天");
        } else {
            holder.setText(R.id.adapter_item_time, delta + "天前");
        }

        BGABadgeImageView imageView = holder.getView(R.id.adapter_item_left);
        imageView.setImageResource(R.drawable.ic_msg_thumbup);
        // Status 0 shows the dot and any other status hides the badge; the same rule is used in
        // MessageOthersView.
        if (data.getStatus() == 0)
            imageView.showCirclePointBadge();
        else
            imageView.hiddenBadge();

        // Without an activity the font asset cannot be opened, so the title text and the click
        // listener stay unset for this bind.
        if (activity == null){
            return;
        }

        // The font is read from assets again on every bind.
        Typeface typefaceCondensed = Typeface.createFromAsset(activity.getAssets(), "font/NotoMedium.ttf" );
        SpannableString spannableString = new SpannableString(data.getTitle() + " " + data.getSummary());
        // The span starts after the title and the space between them. With title "AB", the text is
        // "AB " followed by the summary and the span covers index 3 to the end, so only the
        // summary gets the font.
        spannableString.setSpan(new CustomTypefaceSpan(typefaceCondensed),
                data.getTitle().length() + 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.setText(R.id.adapter_item_title, spannableString);
        holder.itemView.setOnClickListener(view -> {
            if (activity != null) {
                Intent intent = new Intent(activity, ResearchInfoActivity.class);
                intent.putExtra("news_info_id", data.getObject_id());
                activity.startActivity(intent);
            }
            // 通知监听器该条目被点击
            if(itemListener != null) {
                // position is the value captured when this row was bound.
                itemListener.setItem(Integer.valueOf(position));
                itemListener.perform(1);
            }
        });
    }

    @Override
    public boolean matches(MsgBoxItemBean.MessageListsBean.DataBean dataBean, int position) {
        // Only type "5" goes here; MessageOthersView.matches is the exact opposite.
        return "5".equals(dataBean.getType());
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_msg_info;
    }
}
