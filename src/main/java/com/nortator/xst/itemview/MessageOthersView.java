/*
 * Binds message-box rows for every item type except "5". Each row shows the title, summary, time
 * and selected state, plus an icon chosen by type. Tapping a row of type "1", "2", "3" or "6"
 * opens the matching detail activity with the item's object id and then reports the position to
 * the listener. The activity is held through a weak reference set by setActivity. If that activity
 * is missing at bind time, the icon and the click handler are not set.
 */
package com.nortator.xst.itemview;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.ItemViewHolder;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.activity.TopicDiscussActivity;
import com.nortator.xst.databean.MsgBoxItemBean;

import java.lang.ref.WeakReference;

/**
 * 消息盒子：除资讯类型
 */

public class MessageOthersView extends MultiItemView<MsgBoxItemBean.MessageListsBean.DataBean> {

    /**
     * A weak reference does not keep the activity from being collected, so every use reads get()
     * and can find null.
     */
    private WeakReference<BaseActivity> activityRef;
    private PerformItemListener<Integer> listener;

    /**
     * Used as both the key and the value of the extra put on type "6" intents.
     */
    public static final String TOPIC_MARKER = "#";
    public void setActivity(BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void setListener(PerformItemListener<Integer> listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, @NonNull final MsgBoxItemBean.MessageListsBean.DataBean data, final int position) {
        holder.setText(R.id.adapter_item_title, data.getTitle());
        holder.setText(R.id.adapter_item_desc, data.getSummary());
        holder.setText(R.id.adapter_item_time, data.getTime());
        // Status 0 selects the row and any other status clears it, which also resets a recycled
        // holder.
        holder.itemView.setSelected(data.getStatus() == 0 ? true : false);

        // This return comes after the text has been bound, so a row whose activity is gone still
        // shows its content but gets no icon and no click handler.
        if (activityRef == null || activityRef.get() == null) {
            return ;
        }

        // Icons exist only for types "1", "3", "2" and "6". Any other type keeps whatever icon the
        // layout or the previous bind left in the view.
        if ("1".equals(data.getType())) {
            holder.setImageResource(R.id.adapter_item_left, R.drawable.ic_msg_new_subject);
        } else if ("3".equals(data.getType())) {
            holder.setImageResource(R.id.adapter_item_left, R.drawable.ic_msg_new_conference);
        } else if ("2".equals(data.getType())) {
            holder.setImageResource(R.id.adapter_item_left, R.drawable.ic_msg_new_competition);
        } else if ("6".equals(data.getType())) {
            holder.setImageResource(R.id.adapter_item_left, R.drawable.ic_msg_personal);
        }
        holder.setOnClickListener(R.id.adapter_container, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // This type chain mirrors the icon chain above, so a new type must be added to
                // both.
                if ("1".equals(data.getType())) {
                    intent = new Intent(activityRef.get(), ProjectDetailShareActivity.class);
                } else if ("3".equals(data.getType())) {
                    intent = new Intent(activityRef.get(), ConferenceDetailShareActivity.class);
                } else if ("2".equals(data.getType())) {
                    intent = new Intent(activityRef.get(), CompetitionDetailShareActivity.class);
                } else if ("6".equals(data.getType())) {
                    intent = new Intent(activityRef.get(), TopicDiscussActivity.class);
                    intent.putExtra(TOPIC_MARKER, TOPIC_MARKER);
                }
                // For an unmatched type, such as "4", nothing opens and the listener is not told.
                if (intent == null) {
                    return ;
                }
                // Both extras carry the same object id, so the target activity can read it under
                // either key.
                intent.putExtra("topic_id", data.getObject_id());
                intent.putExtra("project_id",data.getObject_id());
                // get() is read again here because only the bind-time check guarded it, and the
                // click comes later.
                activityRef.get().startActivity(intent);
                if (listener != null) {
                    listener.onPerformItem(position);
                    listener.onPerformAction(1);
                }
            }
        });
    }

    @Override
    public boolean isForViewType(MsgBoxItemBean.MessageListsBean.DataBean item, int position) {
        // Returns true for every type other than "5", so this view and MessageInfoView split the
        // items between them with no overlap.
        if ("5".equals(item.getType())) {
            return false;
        }
        return true;
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_msg_others;
    }
}
