/*
 * Fills the project rows of the hall list. Each bind shows a subject's title, application
 * deadline, description, joined count and avatars. It tags the row container and the declare
 * button with the subject id for the base adapter's onClick. The subject level decides whether an
 * extra icon is shown. Footer rows and view types come from the base adapter.
 */
package com.nortator.xst.fragment.hall;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.customview.AvatarListView;
import com.nortator.procalendar.databean.ProjectHallBean;
import com.nortator.xst.R;

import java.util.List;

public class HallProjectAdapter extends HallBaseAdapter<ProjectHallBean.SubjectsBean> {

    public HallProjectAdapter(Context context, PerformItemListener<String> listener) {
        super(context, listener);
    }

    @Override
    BaseViewHolder createItemHolder(View v) {
        return new ProjectHolder(v);
    }

    @Override
    void bindItemHolder(RecyclerView.ViewHolder rvHolder, int position) {
        // skip the header row if there is one
        int pos;
        // With one header, adapter position 3 reads item index 2; without a header the position is
        // the index.
        if (getHeaderCount() == 1){
            pos = position - 1;
        } else {
            pos = position;
        }
        ProjectHolder holder = (ProjectHolder) rvHolder;
        holder.titleView.setText(getItems().get(pos).getTitle());
        holder.timeView.setText(String.format(holder.timeView.getResources().getString(R.string.apply_dead_line), getItems().get(pos).getDeadline()));
        holder.descView.setText(getItems().get(pos).getDesc());
        holder.joinedCountView.setText(String.format(holder.joinedCountView.getResources().getString(R.string.home_people_join_num), getItems().get(pos).getJoined_peoples_count()));
        holder.itemView.findViewById(R.id.rl_container).setTag(getItems().get(pos).getId());
        // The container and the button share this adapter as their click listener, and both are
        // tagged with the same id, so either one reports the same subject.
        holder.itemView.findViewById(R.id.rl_container).setOnClickListener(this);
        holder.joinButton.setBackgroundResource(R.drawable.selector_button_takein);
        holder.joinButton.setOnClickListener(this);
        holder.joinButton.setTag(getItems().get(pos).getId());
        holder.joinButton.setText(holder.joinButton.getResources().getString(R.string.hall_project_declare));
        holder.joinButton.setEnabled(true);
        List<String> lists = getItems().get(pos).getJoined_peoples();
        holder.avatarView.setAvatars(lists);
        // Only subject level "2" shows the icon; any other value, including null, hides it. Both
        // branches are needed because a reused holder may still show the icon from an earlier
        // item.
        if ("2".equals(getItems().get(pos).getSubject_level())){
            holder.perfectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.perfectIcon.setVisibility(View.GONE);
        }
    }

    @Override
    int getItemLayoutId() {
        return R.layout.adapter_item_home_content;
    }

    /**
     * Caches the project row's child views, including the icon toggled by subject level.
     */
    static class ProjectHolder extends BaseViewHolder {

        AppCompatTextView timeView;
        AppCompatTextView descView;
        AppCompatTextView joinedCountView;
        AppCompatButton joinButton;
        AppCompatTextView titleView;
        AvatarListView avatarView;
        AppCompatImageView perfectIcon;

        ProjectHolder(View itemView) {
            super(itemView);
            joinButton = itemView.findViewById(R.id.adapter_item_button);
            titleView = itemView.findViewById(R.id.adapter_item_title);
            timeView = itemView.findViewById(R.id.adapter_item_time);
            descView = itemView.findViewById(R.id.adapter_item_desc);
            avatarView = itemView.findViewById(R.id.adapter_item_left);
            joinedCountView = itemView.findViewById(R.id.adapter_item_right);
            perfectIcon = itemView.findViewById(R.id.iv_perfect);
        }
    }
}
