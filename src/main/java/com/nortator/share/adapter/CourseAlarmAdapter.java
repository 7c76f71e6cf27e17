/*
 * Lists a course's alarms in a RecyclerView with one selected row. Each row shows a 1-based
 * numbered title, or a fixed latest-alarm label at recentPosition, and a text made by
 * formatAlarmType from the alarm_type of a ConferenceDetailBean.AlarmBean in getItems(). A click
 * on a different row passes the position to the listener and moves selectedPosition. It then marks
 * the new row selected and unmarks the old one through a holder fetched from CourseDetailActivity.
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
import com.nortator.xst.activity.CourseDetailActivity;
import com.nortator.xst.databean.ConferenceDetailBean;

public class CourseAlarmAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
    /**
     * Initially 0, so the first row appears selected.
     */
    private int selectedPosition;
    public static final int EVENT_SELECTED = 277;
    private PerformItemListener<Integer> listener;

    /**
     * Has to be a CourseDetailActivity, because onClick casts it to call getViewHolder.
     */
    private Context context5;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setRecentPosition(int recentPosition) {
        this.recentPosition = recentPosition;
    }

    /**
     * The row whose number is replaced by the fixed label; 0 by default.
     */
    private int recentPosition = 0;

    public CourseAlarmAdapter(Context context, PerformItemListener<Integer> listener) {
        super(context);
        this.context5 = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlarmViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAlarmViewHolder((CourseAlarmViewHolder)holder, position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


    public CourseAlarmViewHolder createAlarmViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context5).inflate(R.layout.adapter_item_alarm,parent,false);
        return new CourseAlarmViewHolder(itemView);
    }

    public void bindAlarmViewHolder(CourseAlarmViewHolder holder, int position) {

        // Row 4 (position 3) formats the title resource with 4.
        holder.titleView.setText(String.format(holder.titleView.getResources().getString(R.string.project_detail_alarm),position+1));
        if (position == recentPosition){
            holder.titleView.setText("最近闹钟");
        }
        // Shows a description derived from alarm_type rather than an alarm title.
        holder.descView.setText(formatAlarmType(((ConferenceDetailBean.AlarmBean) getItems().get(position)).alarm_type));
        // Both states are set explicitly because recycled holders carry the previous row's
        // selection.
        if (position == selectedPosition){
            holder.itemView.setSelected(true);
        }else {
            holder.itemView.setSelected(false);
        }
        // The position travels to onClick through the view tag.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int tempPosition = (int) v.getTag();
        // Clicking the selected row again is ignored and the listener is not told.
        if (tempPosition == selectedPosition){
            return ;
        }
        // The position is handed to the listener before perform(EVENT_SELECTED) fires.
        listener.setItem((Integer) v.getTag());
        listener.perform(EVENT_SELECTED);
        int lastSelectedPosition = selectedPosition;
        selectedPosition = tempPosition;
        v.setSelected(true);
        CourseAlarmViewHolder holder = (CourseAlarmViewHolder)((CourseDetailActivity)context5).getViewHolder(lastSelectedPosition);
        // If the old row has no holder, notifyDataSetChanged rebinds all rows against the new
        // selectedPosition.
        if (holder != null){
            holder.itemView.setSelected(false);
        }else {
            notifyDataSetChanged();
        }
    }

    static class CourseAlarmViewHolder extends BaseViewHolder {
        AppCompatTextView titleView;
        AppCompatTextView descView;

        CourseAlarmViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.alarm_title);
            descView = itemView.findViewById(R.id.alarm_desc);
        }
    }

    /**
     * Maps four alarm_type codes to before-class texts of 30 days, 10 days, 1 day and 1 hour.
     * Example: last_1_hours gives the 1-hour text. Any other value, including null (the
     * literal-first equals never throws), falls through to the 10-minute text.
     */
    private String formatAlarmType(String alarm_type){
        if ("last_30_days".equals(alarm_type)){
            return "上课前30天";
        }else if ("last_10_days".equals(alarm_type)){
            return "上课前10天";
        }else if ("last_1_days".equals(alarm_type)){
            return "上课前1天";
        }else if ("last_1_hours".equals(alarm_type)){
            return "上课前1小时";
        }
        return "上课前10分钟";
    }
}
