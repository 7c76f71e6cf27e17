/*
 * Shows a list of alarm entries, each with a numbered title and the alarm's title text, and marks
 * at most one row as selected. bindHolder sets each row's selected state from selectedPosition.
 * onClick reports the tapped index to the listener and then moves the selection by hand: it marks
 * the tapped view, and asks the hosting activity for the previously selected row's holder so that
 * row can be cleared too. If the activity cannot supply that holder, the adapter rebinds the whole
 * list instead.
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
import com.nortator.procalendar.databean.ProjectDetailBean;
import com.nortator.share.activity.ProjectDetailActivity;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.ConferenceDetailActivity;

public class AlarmAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    public static final int ALARM_SELECT_EVENT = 0x115;
    private Context context;
    /**
     * Index whose numbered title is replaced by a fixed label; it defaults to the first row until
     * setNearestPosition is called.
     */
    private int nearestPosition = 0;
    /**
     * Index of the highlighted row. It is 0 until setSelectedPosition or a click changes it, and
     * bindHolder and onClick both compare against it.
     */
    private int selectedPosition;
    private PerformItemListener<Integer> listener;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public AlarmAdapter(Context context, PerformItemListener<Integer> listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setNearestPosition(int position) {
        this.nearestPosition = position;
    }

    static class AlarmViewHolder extends BaseViewHolder {
        AppCompatTextView titleView;
        AppCompatTextView descView;

        AlarmViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.alarm_title);
            descView = itemView.findViewById(R.id.alarm_desc);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AlarmViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AlarmViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_alarm,parent,false);
        return new AlarmViewHolder(view);
    }

    public void bindHolder(AlarmViewHolder holder, int position) {
        // Titles count from 1, so position 0 is formatted as alarm 1 and position 2 as alarm 3.
        holder.titleView.setText(String.format(holder.titleView.getResources().getString(R.string.project_detail_alarm), position + 1));

        // Overwrites the numbered title set just above, so the nearest row shows only the fixed
        // label.
        if (position == nearestPosition)
            holder.titleView.setText("最近闹钟");

        String alarmTitle = ((ProjectDetailBean.AlarmBean) getItems().get(position)).getAlarm_title();
        holder.descView.setText(alarmTitle);

        // Both branches are needed because holders are recycled; without the else, a reused view
        // could keep the selected state of the row it showed before.
        if (position == selectedPosition) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }

        // The position is stored in the tag so the one shared click listener can tell which row
        // was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();

        //防止重复粗发setSelect(true)
        if (position == selectedPosition) {
            return;
        }

        // The index is handed to the listener before perform fires the event, so the listener
        // already holds the new item when it handles ALARM_SELECT_EVENT.
        listener.setItem((Integer) view.getTag());
        listener.perform(ALARM_SELECT_EVENT);

        int oldPosition = selectedPosition;
        selectedPosition = position;
        view.setSelected(true);

        RecyclerView.ViewHolder oldHolder;

        // The host activity is asked for the holder bound at the old index, so only that row is
        // cleared; the null result is handled below.
        if (context instanceof ProjectDetailShareActivity) {
            oldHolder = ((ProjectDetailActivity) context).getViewHolderAt(oldPosition);

        } else {
            oldHolder = ((ConferenceDetailActivity) context).getViewHolder(oldPosition);
        }

        if (oldHolder != null) {
            ((AlarmViewHolder) oldHolder).itemView.setSelected(false);
        } else {
            // With no holder to clear directly, a full rebind lets bindHolder reset every row from
            // the updated selectedPosition.
            notifyDataSetChanged();
        }
    }
}
