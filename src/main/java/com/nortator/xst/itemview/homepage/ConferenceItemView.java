/*
 * Binds a conference card in the home feed and opens the conference detail screen when the card or
 * its button is tapped. convert fills the title, the time range, the city, an optional deadline,
 * the joined count and the avatars from the wrapped HallConferenceBean.ConferencesBean. It then
 * stores the conference id as the tag of both the button and the container, and makes this object
 * their click listener. onClick reads that tag back, so every clickable view must be tagged in
 * convert. The Context given to the constructor supplies strings, starts the intent and logs the
 * analytics event.
 */
package com.nortator.xst.itemview.homepage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.nortator.procalendar.customview.AvatarListView;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.databean.HallConferenceBean;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页学术活动里的会议卡片，与大厅的会议卡片同一布局。
 */
public class ConferenceItemView extends MultiItemView<ItemConferenceBean> implements View.OnClickListener {

    private Context context;

    public ConferenceItemView(Context context) {
        this.context = context;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull ItemConferenceBean bean, int position) {
        HallConferenceBean.ConferencesBean data = bean.getData();
        holder.setText(R.id.adapter_item_title, data.getTitle());
        holder.setText(R.id.adapter_item_line, String.format(context.getString(R.string.hall_conference_time), data.getBegin_time(), data.getEnd_time()));
        holder.setText(R.id.adapter_item_textview, String.format(context.getString(R.string.hall_conference_location), data.getCity()));
        // An empty or null deadline hides the deadline line. The else branch makes the line
        // visible again because the holder may be reused from a row that hid it.
        if (TextUtils.isEmpty(data.getDead_time())) {
            holder.setVisible(R.id.adapter_item_time, false);
        } else {
            holder.setVisible(R.id.adapter_item_time, true);
            holder.setText(R.id.adapter_item_time, String.format(context.getString(R.string.hall_conference_deadline), data.getDead_time()));
        }
        holder.setText(R.id.adapter_item_right, String.format(context.getString(R.string.home_people_join_num), data.getJoined_peoples_count()));
        ((AvatarListView) holder.getView(R.id.adapter_item_left)).setAvatars(data.getJoined_peoples());

        // The button's background and text are reset on every bind, so a recycled view always
        // shows the join state.
        holder.setBackgroundRes(R.id.adapter_item_button, R.drawable.selector_button_takein);
        holder.setTextRes(R.id.adapter_item_button, R.string.hall_conference_join);
        holder.setTag(R.id.adapter_item_button, data.getId());
        holder.setOnClickListener(R.id.adapter_item_button, this);
        holder.setTag(R.id.rl_container, data.getId());
        holder.setOnClickListener(R.id.rl_container, this);
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_hall_conference_content;
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the button and the container, and the id comes from whichever
        // view was tapped. "home" is passed as activity_type to the detail screen.
        Intent intent = new Intent(context, ConferenceDetailShareActivity.class);
        intent.putExtra("project_id", (String) v.getTag());
        intent.putExtra("activity_type", "home");
        context.startActivity(intent);
        MobclickAgent.onEvent(context, "home_detail_conf_expand");
    }
}
