/*
 * Fills the competition rows of the hall list. Each bind reads one competition and shows its
 * title, deadline, joined count and joined avatars. It also tags the row container and the join
 * button with the competition id so the base adapter's onClick can report which item was tapped.
 * Footer handling and view typing come from the base adapter; this class supplies only the item
 * layout, holder and binding.
 */
package com.nortator.xst.fragment.hall;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.customview.AvatarListView;
import com.nortator.procalendar.customview.TitleTextView;
import com.nortator.xst.R;
import com.nortator.xst.databean.HallCompetitionBean;

import java.util.List;

public class HallCompetitionAdapter extends HallBaseAdapter<HallCompetitionBean.CompetitionsBean>{

    public HallCompetitionAdapter(Context context, PerformItemListener<String> listener) {
        super(context, listener);
    }

    @Override
    BaseViewHolder createItemHolder(View v) {
        return new CompetitionHolder(v);
    }

    @Override
    void bindItemHolder(RecyclerView.ViewHolder rvHolder, int position) {
        // skip the header row if there is one
        int pos;
        // With one header, adapter position 3 maps to item index 2; with no header the position is
        // used as the index.
        if (getHeaderCount() == 1){
            pos = position - 1;
        } else {
            pos = position;
        }
        CompetitionHolder holder = (CompetitionHolder) rvHolder;
        holder.titleView.setText(getItems().get(pos).getTitle());
        // The deadline and the joined count are inserted into localized format strings taken from
        // resources.
        holder.timeView.setText(String.format(holder.timeView.getResources().getString(R.string.hall_competition_deadline), getItems().get(pos).getDead_time()));
        holder.joinedCountView.setText(String.format(holder.joinedCountView.getResources().getString(R.string.home_people_join_num), getItems().get(pos).getJoined_peoples_count()));
        holder.itemView.findViewById(R.id.rl_container).setTag(getItems().get(pos).getId());
        holder.joinButton.setTag(getItems().get(pos).getId());

        // The button's background, text, enabled flag and listener are set on every bind because
        // holders are reused across items and could otherwise keep another item's look.
        holder.itemView.findViewById(R.id.rl_container).setOnClickListener(this);
        holder.joinButton.setBackgroundResource(R.drawable.selector_button_takein);
        holder.joinButton.setOnClickListener(this);
        holder.joinButton.setText(holder.joinButton.getResources().getString(R.string.hall_competition_join));
        holder.joinButton.setTag(getItems().get(pos).getId());
        holder.joinButton.setEnabled(true);
        List<String> lists = getItems().get(pos).getJoined_peoples();
        holder.avatarView.setAvatars(lists);
    }

    @Override
    int getItemLayoutId() {
        return R.layout.adapter_hall_competition_content;
    }

    /**
     * Caches the competition row's child views so binding does not look them up each time.
     */
    static class CompetitionHolder extends BaseViewHolder {

        AppCompatTextView timeView;
        AppCompatTextView joinedCountView;
        AppCompatButton joinButton;
        AvatarListView avatarView;
        TitleTextView titleView;

        CompetitionHolder(View itemView) {
            super(itemView);
            joinButton = itemView.findViewById(R.id.adapter_item_button);
            titleView = itemView.findViewById(R.id.adapter_item_title);
            timeView = itemView.findViewById(R.id.adapter_item_time);
            avatarView = itemView.findViewById(R.id.adapter_item_left);
            joinedCountView = itemView.findViewById(R.id.adapter_item_right);
        }
    }
}
