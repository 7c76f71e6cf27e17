/*
 * Binds every message box entry whose type is not "5", showing title, summary, a day label and an
 * unread dot, then picks an icon and a tap target by type. The activity is held through a
 * WeakReference; if it was never set or has been collected, convert stops after the badge and
 * leaves icon and click handler unset. Types "1", "3", "2" and "6" open the project, conference,
 * competition and topic discussion screens; other types get no icon here and a tap does nothing.
 * After starting a screen, the tap reports the bound position to the item listener.
 */
package com.nortator.xst.itemview.message;

import android.content.Intent;
import android.support.annotation.NonNull;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.procalendar.util.TimeUtil;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.activity.TopicDiscussActivity;
import com.nortator.xst.databean.MsgBoxItemBean;

import java.lang.ref.WeakReference;

/**
 * 消息盒子除开热点发现资讯（type=5）外的其他类型的item
 */

public class MessageOthersView extends MultiItemView<MsgBoxItemBean.MessageListsBean.DataBean> {

    public static final String SEPARATOR = "#";

    /**
     * A WeakReference does not keep the activity from being garbage collected, which is why every
     * use checks get() first.
     */
    private WeakReference<BaseActivity> activityRef;

    private PerformItemListener<Integer> itemListener;

    public void setActivity(BaseActivity activity) {
        this.activityRef =  new WeakReference<>(activity);
    }

    public void setItemListener(PerformItemListener<Integer> itemListener) {
        this.itemListener = itemListener;
    }


    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull MsgBoxItemBean.MessageListsBean.DataBean data,
                  int position) {
        // 设置title
        holder.setText(R.id.adapter_item_title, data.getTitle());
        // 设置描述
        holder.setText(R.id.adapter_item_desc, data.getSummary());

        // 时间
        int delta = TimeUtil.daysSince(data.getTime());
        // Same mapping as MessageInfoView: a negative delta shows the raw time string, 0 shows
        // "今天", 5 shows "5天前".
        if(delta < 0) {
            holder.setText(R.id.adapter_item_time, data.getTime());
        } else if(delta == 0) {
            holder.setText(R.id.adapter_item_time, "今天");
        } else {
            holder.setText(R.id.adapter_item_time, delta + "天前");
        }

        // 是否阅读
        BGABadgeImageView imageView = holder.getView(R.id.adapter_item_left);
        // Status 0 shows the dot and any other value hides the badge, so the badge is set before the early
        // return below.
        if (data.getStatus() == 0){
            imageView.showCirclePointBadge();
        }else {
            imageView.hiddenBadge();
        }

        // Covers both an activity that was never set and one that has been collected.
        if (activityRef == null || activityRef.get() == null){
            return;
        }

        // 图标
        if("1".equals(data.getType())) {
            holder.setImageResource(R.id.adapter_item_left, R.drawable.ic_msg_new_subject);
        } else if("3".equals(data.getType())) {
            holder.setImageResource(R.id.adapter_item_left, R.drawable.ic_msg_new_conference);
        } else if("2".equals(data.getType())) {
            holder.setImageResource(R.id.adapter_item_left, R.drawable.ic_msg_new_competition);
        } else if("6".equals(data.getType())) {
            holder.setImageResource(R.id.adapter_item_left, R.drawable.ic_msg_personal);
        }

        // 根据类型，设置不同的点击事件
        holder.setOnClickListener(R.id.adapter_container, view -> {
            // in stays null for any type not matched below, and the tap then returns before
            // starting anything or notifying the listener.
            Intent in = null;
            if ("1".equals(data.getType())){
                 in = new Intent(activityRef.get(), ProjectDetailShareActivity.class);
            }else if("3".equals(data.getType())){
                in = new Intent(activityRef.get(), ConferenceDetailShareActivity.class);
            }else if("2".equals(data.getType())){
                in = new Intent(activityRef.get(), CompetitionDetailShareActivity.class);
            } else if("6".equals(data.getType())) {
                // 题目讨论详情
                in = new Intent(activityRef.get(), TopicDiscussActivity.class);
                in.putExtra("#", "#");
            }

            if (in == null)
                return;
            // Both keys get the object id whatever the type, so each target screen receives the id
            // under both names.
            in.putExtra("topic_id", data.getObject_id());
            in.putExtra("project_id", data.getObject_id());
            // The activity is read again at click time, not at bind time.
            activityRef.get().startActivity(in);

            // 通知监听器该条目被点击
            if(itemListener != null) {
                itemListener.setItem(Integer.valueOf(position));
                itemListener.perform(1);
            }
        });
    }

    @Override
    public boolean matches(MsgBoxItemBean.MessageListsBean.DataBean dataBean, int position) {
        // Complement of MessageInfoView.matches, so every entry is handled by exactly one of the
        // two views.
        return !"5".equals(dataBean.getType());
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_msg_others;
    }
}
