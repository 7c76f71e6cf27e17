/*
 * Binds one conference entry to a list row in the same pattern as the competition rows.
 * getIsGoing() 0 shows a countdown to the start, the city, the next reminder and the start time. A
 * value of 1 shows an ended label, hides the reminder views and shows the end time. The last-item
 * marker and the row click to ConferenceDetailShareActivity apply in every state, and the weakly
 * held activity turns the click into a no-op once it is gone.
 */
package com.nortator.xst.itemview;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.nortator.procalendar.mutitype.ItemViewHolder;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.util.TimeUtil;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.databean.BoxConferenceBean;

import java.lang.ref.WeakReference;

public class BoxItemConferenceView extends MultiItemView<BoxConferenceBean.ConferenceBean> {

    private WeakReference<BaseMenuActivity> activityRef;

    public void setActivity(BaseMenuActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void bindView(@NonNull ItemViewHolder holder, @NonNull BoxConferenceBean.ConferenceBean data, int position) {
        holder.setText(R.id.adapter_item_title, data.getTitle());

        int alarmIndex = data.getNow_status();
        holder.setVisible(R.id.view_title, true);

        if (data.getIsGoing() == 0) {// 学术会议进行中

            // Counts days to begin_time rather than to a deadline; the badge shows only for 1 to
            // 30 days.
            int remainingTime = TimeUtil.daysFromNow(data.getBegin_time());
            holder.setTextColor(R.id.adapter_item_status, Color.parseColor("#FFFC7019"));
            if (remainingTime > 0 && remainingTime <= 30) {
                holder.setText(R.id.adapter_item_status, String.format(holder.itemView.getResources().getString(R.string.project_box_countdown), remainingTime));
                holder.setVisible(R.id.adapter_item_status, true);
            } else {
                holder.setVisible(R.id.adapter_item_status, false);
            }

            holder.setText(R.id.adapter_item_desc, data.getCity());

            try {
                // now_status picks the 1-based alarm entry, and the shown time keeps the day and
                // the clock up to its last colon, so 18:00:00 shows as 18:00. Errors are only
                // logged and leave the old text in place.
                String[] alarmSplit = data.getAlarm().get(alarmIndex - 1).getAlarm_time().split(" ");
                String alarmTime = alarmSplit[1].substring(0, alarmSplit[1].lastIndexOf(':'));
                holder.setText(R.id.adapter_image, String.format(holder.itemView.getResources().getString(R.string.project_box_alarm_time), alarmSplit[0], alarmTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reminder, timeline and divider are shown again here because the ended branch
            // hides them and rows are recycled.
            holder.setVisible(R.id.adapter_image, true);
            holder.setVisible(R.id.adapter_item_timeline, true);
            holder.setVisible(R.id.divide_line_bottom, true);
            holder.setText(R.id.adapter_item_timeline, R.string.project_box_alarm_applying_desc);
            holder.setTextColor(R.id.adapter_item_timeline, holder.itemView.getResources().getColor(R.color.base_blue));
            holder.setText(R.id.adapter_item_time, String.format(holder.itemView.getResources().getString(R.string.box_conference_start_time), data.getBegin_time()));
            holder.setTextColor(R.id.adapter_item_time, holder.itemView.getResources().getColor(R.color.base_black33));

        } else if (data.getIsGoing() == 1) {//学术会议已结束

            holder.setTextColor(R.id.adapter_item_status, Color.parseColor("#FF757575"));
            holder.setText(R.id.adapter_item_status, "已结束");
            holder.setText(R.id.adapter_item_desc, data.getCity());
            // An ended conference has no upcoming reminder, so its reminder, timeline and divider
            // views are hidden.
            holder.setVisible(R.id.adapter_image, false);
            holder.setVisible(R.id.adapter_item_timeline, false);
            holder.setVisible(R.id.divide_line_bottom, false);
            holder.setVisible(R.id.adapter_item_status, true);
            holder.setText(R.id.adapter_item_time, String.format(holder.itemView.getResources().getString(R.string.box_conference_end_time), data.getEnd_time()));
            holder.setTextColor(R.id.adapter_item_time, holder.itemView.getResources().getColor(R.color.base_gray_9e));
        }

        // The marker shows only on the entry flagged as last and is hidden again on recycled rows.
        if (data.isTheLast()) {
            holder.setVisible(R.id.adapter_item_textview, true);
        } else {
            holder.setVisible(R.id.adapter_item_textview, false);
        }

        // The id travels in the tag and is cast back to String in the handler; request code 2222
        // comes back to the activity's onActivityResult.
        holder.itemView.findViewById(R.id.base_linear).setTag(data.getId());
        holder.itemView.findViewById(R.id.base_linear).setOnClickListener(v -> {
            if (activityRef != null && activityRef.get() != null) {
                Intent intent = new Intent(activityRef.get(), ConferenceDetailShareActivity.class);
                intent.putExtra("project_id", (String) v.getTag());
                activityRef.get().startActivityForResult(intent, 2222);
            }
        });
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_box_conference;
    }
}
