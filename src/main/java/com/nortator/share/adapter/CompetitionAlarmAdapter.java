/*
 * Lists a competition's alarms in a RecyclerView that keeps one row selected. Each row shows a
 * numbered title, replaced by a fixed latest-alarm label at recentPosition, and the alarm title of
 * a CompetitionDetailBean.AlarmBean from getItems(). A click on an unselected row reports its
 * position to the listener and moves selectedPosition. It then marks the new row selected and
 * clears the old one, asking CompetitionDetailShareActivity for the old row's holder.
 */
package com.nortator.share.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.databean.CompetitionDetailBean;

/**
 * description: 竞赛闹钟adapter
 */
public class CompetitionAlarmAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * Starts at 0, so the first row shows as selected until set otherwise.
     */
    private int selectedPosition;

    public static final int EVENT_SELECTED = 277;
    private PerformItemListener<Integer> listener;

    /**
     * Must be a CompetitionDetailShareActivity, because onClick casts it to reach getViewHolder.
     */
    private Context context3;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setRecentPosition(int recentPosition) {
        this.recentPosition = recentPosition;
    }

    /**
     * The row that shows the fixed label instead of its number; also 0 by default.
     */
    private int recentPosition = 0;

    public CompetitionAlarmAdapter(Context context, PerformItemListener<Integer> listener) {
        super(context);
        this.context3 = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createAlarmViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindAlarmViewHolder((CompetitionAlarmViewHolder)holder, position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public CompetitionAlarmViewHolder createAlarmViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context3).inflate(R.layout.adapter_item_alarm,parent,false);
        return new CompetitionAlarmViewHolder(itemView);
    }

    public void bindAlarmViewHolder(@NonNull CompetitionAlarmViewHolder holder, int position) {
        // Titles are 1-based: the row at position 2 formats the string resource with 3.
        holder.titleView.setText(String.format(holder.titleView.getResources().getString(R.string.project_detail_alarm),position+1));
        if (position == recentPosition){
            holder.titleView.setText("最近闹钟");
        }
        holder.descView.setText(((CompetitionDetailBean.AlarmBean) getItems().get(position)).getAlarm_title());
        // Both branches are needed because a recycled holder keeps the selected state of the row
        // it showed before.
        if (position == selectedPosition){
            holder.itemView.setSelected(true);
        }else {
            holder.itemView.setSelected(false);
        }
        // The tag carries the position into onClick, where this one listener serves every row.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int tempPosition = (int) v.getTag();
        // A click on the row that is already selected does nothing, not even a listener call.
        if (tempPosition == selectedPosition){
            return ;
        }
        // The listener receives the clicked position before perform(EVENT_SELECTED) is called.
        listener.setItem((Integer) v.getTag());
        listener.perform(EVENT_SELECTED);
        int lastSelectedPosition = selectedPosition;
        selectedPosition = tempPosition;
        v.setSelected(true);
        CompetitionAlarmViewHolder holder = (CompetitionAlarmViewHolder)((CompetitionDetailShareActivity)context3).getViewHolder(lastSelectedPosition);
        // When the old row has no holder, notifyDataSetChanged rebinds every row so it picks up
        // the new selectedPosition.
        if (holder != null){
            holder.itemView.setSelected(false);
        }else {
            notifyDataSetChanged();
        }
    }

    static class CompetitionAlarmViewHolder extends BaseViewHolder{
        AppCompatTextView titleView;
        AppCompatTextView descView;

        CompetitionAlarmViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.alarm_title);
            descView = itemView.findViewById(R.id.alarm_desc);
        }
    }
}
