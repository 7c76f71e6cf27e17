/*
 * Shows a conference's alarms as a single-selection RecyclerView list. Rows take a 1-based
 * numbered title, or a fixed latest-alarm label at recentPosition, plus the alarm_title field of a
 * ConferenceDetailBean.AlarmBean from getItems(). Clicking another row notifies the listener,
 * updates selectedPosition and toggles the selected state of the new and previous rows. The
 * previous row's holder is looked up through ConferenceDetailActivity.
 */
package com.nortator.share.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.xst.R;
import com.nortator.xst.activity.ConferenceDetailActivity;
import com.nortator.xst.databean.ConferenceDetailBean;

public class ConferenceAlarmAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    /**
     * Defaults to 0, so the first row is drawn selected until a caller changes it.
     */
    private int selectedPosition;
    public static final int EVENT_SELECTED = 277;
    private PerformItemListener<Integer> listener;

    /**
     * onClick casts this to ConferenceDetailActivity, so the adapter must be built with that
     * activity.
     */
    private Context context4;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setRecentPosition(int recentPosition) {
        this.recentPosition = recentPosition;
    }

    /**
     * The index drawn with the fixed label; 0 unless setRecentPosition is called.
     */
    private int recentPosition = 0;

    public ConferenceAlarmAdapter(Context context, PerformItemListener<Integer> listener) {
        super(context);
        this.context4 = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlarmViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlarmViewHolder((ConferenceAlarmViewHolder)holder, position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


    public ConferenceAlarmViewHolder createAlarmViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context4).inflate(R.layout.adapter_item_alarm,parent,false);
        return new ConferenceAlarmViewHolder(itemView);
    }

    public void bindAlarmViewHolder(ConferenceAlarmViewHolder holder, int position) {

        // Example: position 0 is titled with 1; a row at recentPosition then has that title
        // replaced.
        holder.titleView.setText(String.format(holder.titleView.getResources().getString(R.string.project_detail_alarm),position+1));
        if (position == recentPosition){
            holder.titleView.setText("最近闹钟");
        }
        holder.descView.setText(((ConferenceDetailBean.AlarmBean) getItems().get(position)).alarm_title);
        // Selection is reset in both directions because holders are reused for other positions.
        if (position == selectedPosition){
            holder.itemView.setSelected(true);
        }else {
            holder.itemView.setSelected(false);
        }
        // Stores the position for onClick, which reads it back from the tag.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int tempPosition = (int) v.getTag();
        // Reselecting the current row returns early, so the listener hears only real changes.
        if (tempPosition == selectedPosition){
            return ;
        }
        // setItem runs before perform(EVENT_SELECTED), so the listener can read the position when
        // the event arrives.
        listener.setItem((Integer) v.getTag());
        listener.perform(EVENT_SELECTED);
        int lastSelectedPosition = selectedPosition;
        selectedPosition = tempPosition;
        v.setSelected(true);
        ConferenceAlarmViewHolder holder = (ConferenceAlarmViewHolder)((ConferenceDetailActivity)context4).getViewHolder(lastSelectedPosition);
        // Without a holder for the old row, a full notifyDataSetChanged redraws every row from
        // selectedPosition.
        if (holder != null){
            holder.itemView.setSelected(false);
        }else {
            notifyDataSetChanged();
        }
    }

    static class ConferenceAlarmViewHolder extends BaseViewHolder {
        AppCompatTextView titleView;
        AppCompatTextView descView;

        ConferenceAlarmViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.alarm_title);
            descView = itemView.findViewById(R.id.alarm_desc);
        }
    }
}
