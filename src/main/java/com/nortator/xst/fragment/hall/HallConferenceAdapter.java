/*
 * Fills the conference rows of the hall list. It shows each conference's time span, city, optional
 * registration deadline, title, joined count and avatars. The row container and the join button
 * are tagged with the conference id, with this adapter as their click listener, so the base
 * adapter's onClick passes the id on. Footer rows and view types are handled by the base adapter.
 */
package com.nortator.xst.fragment.hall;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.customview.AvatarListView;
import com.nortator.procalendar.customview.TitleTextView;
import com.nortator.xst.R;
import com.nortator.xst.databean.HallConferenceBean;

import java.util.List;

class HallConferenceAdapter extends HallBaseAdapter<HallConferenceBean.ConferencesBean>{


    HallConferenceAdapter(Context context, PerformItemListener<String> listener) {
        super(context, listener);
    }

    @Override
    BaseViewHolder createItemHolder(View v) {
        return new ConferenceHolder(v);
    }

    @Override
    void bindItemHolder(RecyclerView.ViewHolder rvHolder, int position) {
        // Reads items at the adapter position directly; no header offset is applied here.
        ConferenceHolder holder = (ConferenceHolder) rvHolder;
        // Combines begin and end times into a single line through one format string.
        holder.lineView.setText(String.format(holder.lineView.getResources().getString(R.string.hall_conference_time), getItems().get(position).getBegin_time(), getItems().get(position).getEnd_time()));
        holder.locationView.setText(String.format(holder.locationView.getResources().getString(R.string.hall_conference_location), getItems().get(position).getCity()));
        // TextUtils.isEmpty treats null and an empty string alike, so a conference without a
        // deadline hides that line. The else branch must make the line visible again because a
        // recycled holder may have hidden it for an earlier item.
        if (TextUtils.isEmpty(getItems().get(position).getDead_time())) {
            holder.deadlineView.setVisibility(View.GONE);
        }else {
            holder.deadlineView.setVisibility(View.VISIBLE);
            holder.deadlineView.setText(String.format(holder.deadlineView.getResources().getString(R.string.hall_conference_deadline), getItems().get(position).getDead_time()));
        }
        holder.titleView.setText(getItems().get(position).getTitle());
        holder.joinedCountView.setText(String.format(holder.joinedCountView.getResources().getString(R.string.home_people_join_num), getItems().get(position).getJoined_peoples_count()));
        holder.itemView.findViewById(R.id.rl_container).setTag(getItems().get(position).getId());

        // Button background, text, enabled flag and listener are reset on every bind so a reused
        // holder shows this item's state, not a previous one.
        holder.itemView.findViewById(R.id.rl_container).setOnClickListener(this);
        holder.joinButton.setBackgroundResource(R.drawable.selector_button_takein);
        holder.joinButton.setText(R.string.hall_conference_join);
        holder.joinButton.setOnClickListener(this);
        holder.joinButton.setTag(getItems().get(position).getId());
        holder.joinButton.setEnabled(true);
        List<String> lists = getItems().get(position).getJoined_peoples();
        holder.avatarView.setAvatars(lists);
    }

    @Override
    int getItemLayoutId() {
        return R.layout.adapter_hall_conference_content;
    }

    /**
     * Caches the conference row's child views, including the deadline line that binding may hide.
     */
    static class ConferenceHolder extends BaseViewHolder {

        AppCompatButton joinButton;
        AppCompatTextView lineView;
        AppCompatTextView locationView;
        AppCompatTextView deadlineView;
        AvatarListView avatarView;
        TitleTextView titleView;
        AppCompatTextView joinedCountView;

        ConferenceHolder(View itemView) {
            super(itemView);
            joinButton = itemView.findViewById(R.id.adapter_item_button);
            titleView = itemView.findViewById(R.id.adapter_item_title);
            lineView = itemView.findViewById(R.id.adapter_item_line);
            locationView = itemView.findViewById(R.id.adapter_item_textview);
            deadlineView = itemView.findViewById(R.id.adapter_item_time);
            avatarView = itemView.findViewById(R.id.adapter_item_left);
            joinedCountView = itemView.findViewById(R.id.adapter_item_right);
        }
    }
}
