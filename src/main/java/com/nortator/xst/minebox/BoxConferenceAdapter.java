/*
 * Binds conference rows in a RecyclerView, and one status flag picks the row layout: upcoming
 * (countdown, alarm time, start time) or ended (fixed label, end time). Each row reads a
 * ConferenceBean from the shared item list by position, and onCreateViewHolder and
 * onBindViewHolder pass the work to createHolder and bindHolder. The adapter itself handles clicks
 * for every row. A tap on a row's base_linear view gives the conference id, stored as that view's
 * tag, to the listener and then calls perform with CLICK_CODE.
 */
package com.nortator.xst.minebox;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.widget.Space;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.customview.TitleTextView;
import com.nortator.procalendar.util.TimeUtil;
import com.nortator.xst.R;
import com.nortator.xst.databean.BoxConferenceBean;

public class BoxConferenceAdapter extends BaseRecyclerAdapter implements View.OnClickListener{

   private PerformItemListener<String> listener;
    /**
     * Mode for all rows: 0 shows upcoming conferences and 1 shows ended ones. Any other value
     * leaves the status, time, timeline, alarm and divider views as they were.
     */
    private int status;

    /**
     * Looks up the row's child views once per inflated layout, so binding does not search the view
     * tree again.
     */
    static class ConferenceViewHolder extends BaseViewHolder{
        TitleTextView title;//题目
        TitleTextView status;
        AppCompatTextView time;
        AppCompatTextView desc;//城市
        View divider;
        TitleTextView timeline;
        AppCompatTextView image;
        Space spacer;

        ConferenceViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.adapter_item_title);
            status = itemView.findViewById(R.id.adapter_item_status);
            time = itemView.findViewById(R.id.adapter_item_time);
            desc = itemView.findViewById(R.id.adapter_item_desc);
            divider = itemView.findViewById(R.id.divide_line_bottom);
            timeline = itemView.findViewById(R.id.adapter_item_timeline);
            image = itemView.findViewById(R.id.adapter_image);
            spacer = itemView.findViewById(R.id.adapter_item_textview);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders here, and it always
        // returns a ConferenceViewHolder.
        bindHolder((ConferenceViewHolder)holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Code passed to the listener's perform when a row is tapped.
     */
    public static final int CLICK_CODE = 127;
    private Context context;

    public BoxConferenceAdapter(Context context, int status, PerformItemListener<String> itemListener) {
        super(context);
        this.listener = itemListener;
        this.status = status;
        this.context = context;
    }

    /**
     * Only bindHolder reads status, so a new value appears only on rows bound after the change.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @NonNull
    public ConferenceViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = inflateView(R.layout.adapter_item_box_conference, parent, false);
        return new ConferenceViewHolder(inflate);
    }

    public void bindHolder(ConferenceViewHolder holder, int position) {
        holder.title.setText(((BoxConferenceBean.ConferenceBean)getItems().get(position)).getTitle());
        // Picks which alarm entry is shown: a now_status of 2 reads the alarm list at index 1.
        int now_status = ((BoxConferenceBean.ConferenceBean)getItems().get(position)).getNow_status();
        if(status == 0){
            // 未结束的会议
            int passedDays = TimeUtil.daysUntilDate(((BoxConferenceBean.ConferenceBean)getItems().get(position)).getBegin_time());
            holder.status.setTextColor(Color.parseColor("#FFFC7019"));
            // The countdown shows only for 1 to 30 days. A result of 5 prints the countdown string
            // with 5, while 0, a negative value or 31 hides the label.
            if(passedDays<=0||passedDays>30){
                holder.status.setVisibility(View.GONE);
            }else {
                holder.status.setText(String.format(holder.status.getResources().getString(R.string.project_box_countdown),passedDays));
                holder.status.setVisibility(View.VISIBLE);
            }
            BoxConferenceBean.ConferenceBean.AlarmBean mAlarmBean = null;
            String alarmTime;
            // Any failure here (no alarm at now_status-1, null alarm_time, or a time without a
            // space or colon) is swallowed, and the alarm text is cleared.
            try {
                mAlarmBean = (BoxConferenceBean.ConferenceBean.AlarmBean) ((BoxConferenceBean.ConferenceBean)getItems().get(position)).getAlarm().get(now_status-1);
                // The alarm time is split on spaces. The first piece fills the first slot, and the
                // second piece is cut before its last colon, so a time with hours, minutes and
                // seconds keeps only hours and minutes.
                String [] datas = mAlarmBean.getAlarm_time().split(" ");
                alarmTime = String.format(holder.image.getResources().getString(R.string.project_box_alarm_time),
                        datas[0], datas[1].substring(0,datas[1].lastIndexOf(':')));
                holder.image.setText(alarmTime);
            }catch (Exception e){
                e.printStackTrace();
                holder.image.setText("");
            }
            // This branch makes these views visible on every bind because the ended branch hides
            // them, and holders are reused between rows.
            holder.timeline.setText(R.string.project_box_alarm_applying_desc);
            holder.timeline.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.timeline.setTextColor(holder.status.getResources().getColor(R.color.base_blue));
            holder.time.setText(String.format(holder.time.getResources().getString(R.string.box_conference_start_time),((BoxConferenceBean.ConferenceBean)getItems().get(position)).getBegin_time()));
            holder.time.setTextColor(holder.itemView.getResources().getColor(R.color.base_black33));
        }else if(status == 1){
            // 已结束的会议
            holder.status.setTextColor(Color.parseColor("#FF757575"));
            holder.status.setText("已结束");
            holder.status.setVisibility(View.VISIBLE);
            // Hidden so that a holder reused from an upcoming row does not keep its timeline,
            // alarm text and divider.
            holder.timeline.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.time.setText(String.format(holder.time.getResources().getString(R.string.box_conference_end_time),((BoxConferenceBean.ConferenceBean)getItems().get(position)).getEnd_time()));
            holder.time.setTextColor(holder.itemView.getResources().getColor(R.color.base_color_9e));
        }
        // The spacer shows only under the last row. Other rows hide it explicitly because holders
        // are reused.
        if (position == getItems().size() - 1) {
            //如果是最后一条
            holder.spacer.setVisibility(View.VISIBLE);
        } else {
            holder.spacer.setVisibility(View.GONE);
        }
        holder.desc.setText(((BoxConferenceBean.ConferenceBean)getItems().get(position)).getCity());
        // The id is stored on the clickable view, so onClick can read it without knowing the row
        // position.
        holder.itemView.findViewById(R.id.base_linear).setTag(((BoxConferenceBean.ConferenceBean)getItems().get(position)).getId());
        holder.itemView.findViewById(R.id.base_linear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_linear:
                // The id is set on the listener before perform runs, so it is already in place
                // when perform is called with CLICK_CODE.
                listener.setItem(((String) v.getTag()));
                listener.perform(CLICK_CODE);
                break;
            default:
                break;
        }
    }
}
