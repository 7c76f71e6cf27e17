/*
 * Binds one conference card in the box list, switching on getIsGoing. Value 0 is the upcoming
 * state: it shows a countdown when the start is 1 to 30 days away, the city, the alarm chosen by
 * now_status and the start time. Value 1 is the ended state: it hides the alarm, timeline and
 * bottom divider and shows the city and end time. A tap on the card opens the conference detail
 * screen through the weakly held activity, with request code 2222.
 */
package com.nortator.xst.itemview.box;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.procalendar.util.TimeUtil;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.databean.BoxConferenceBean;

import java.lang.ref.WeakReference;

public class BoxItemConferenceView extends MultiItemView<BoxConferenceBean.ConferenceBean> {
    /**
     * Weak so the item view does not keep the activity alive; the tap handler returns early if it
     * is unset or cleared.
     */
    private WeakReference<BaseMenuActivity> activityRef;

    public void setActivity(BaseMenuActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull BoxConferenceBean.ConferenceBean bean, int position) {

        holder.setText(R.id.adapter_item_title, bean.getTitle());
        // Used directly as a 1-based alarm index, with no status-5 adjustment as in the
        // competition card.
        int using_checked = bean.getNow_status();
        holder.setVisible(R.id.view_title, true);

        if (bean.getIsGoing() == 0) {
            // The countdown counts to the conference start, not to a deadline.
            int days = TimeUtil.daysUntilDate(bean.getBegin_time());
            holder.setTextColor(R.id.adapter_item_status, Color.parseColor("#FFFC7019"));
            if (days > 0 && days <= 30) {
                String countdown = String.format(holder.itemView.getResources().getString(R.string.project_box_countdown), days);
                holder.setText(R.id.adapter_item_status, countdown);
                holder.setVisible(R.id.adapter_item_status, true);
            } else {
                holder.setVisible(R.id.adapter_item_status, false);
            }

            holder.setText(R.id.adapter_item_desc, bean.getCity());

            try {
                // The 1-based status picks the alarm. Any failure in the lookup or parsing is
                // caught, and the alarm text is cleared.
                String alarmTime = bean.getAlarm().get(using_checked - 1).getAlarm_time();
                // 日期，时间
                String[] strings = alarmTime.split(" ");
                // 去时间的最后面的秒，只保留时分
                String formatTime = strings[1].substring(0, strings[1].lastIndexOf(':'));
                String time = String.format(holder.itemView.getResources().getString(R.string.project_box_alarm_time), strings[0], formatTime);
                holder.setText(R.id.adapter_image, time);
            } catch (Exception e) {
                e.printStackTrace();
                holder.setText(R.id.adapter_image, "");
            }
            // Shows the views the ended branch hides, since a recycled holder may come from an
            // ended card.
            holder.setVisible(R.id.adapter_image, true);
            holder.setVisible(R.id.adapter_item_timeline, true);

            holder.setVisible(R.id.divide_line_bottom, true);
            holder.setTextRes(R.id.adapter_item_timeline, R.string.project_box_alarm_applying_desc);
            holder.setTextColor(R.id.adapter_item_timeline, holder.itemView.getResources().getColor(R.color.base_blue));

            String beginTime = String.format(holder.itemView.getResources().getString(R.string.box_conference_start_time), bean.getBegin_time());
            holder.setText(R.id.adapter_item_time, beginTime);
            holder.setTextColor(R.id.adapter_item_time, holder.itemView.getResources().getColor(R.color.base_black33));
        } else if (bean.getIsGoing() == 1) {
            // Values other than 0 and 1 skip both branches and only reach the last-item footer and
            // tap setup.
            holder.setTextColor(R.id.adapter_item_status, Color.parseColor("#FF757575"));
            holder.setText(R.id.adapter_item_status, "已结束");
            holder.setVisible(R.id.adapter_image, false);
            holder.setVisible(R.id.adapter_item_timeline, false);
            holder.setVisible(R.id.divide_line_bottom, false);
            // Ended rows also set the adapter_item_desc city text, so a recycled view shows this
            // conference's city.
            holder.setText(R.id.adapter_item_desc, bean.getCity());
            holder.setVisible(R.id.adapter_item_status, true);
            // Ended cards show the end time in grey where upcoming cards show the start time.
            String endTime = String.format(holder.itemView.getResources().getString(R.string.box_conference_end_time), bean.getEnd_time());
            holder.setText(R.id.adapter_item_time, endTime);
            holder.setTextColor(R.id.adapter_item_time, holder.itemView.getResources().getColor(R.color.base_color_9e));
        }

        // The extra text view is shown only for the item flagged as last.
        if (bean.isTheLast()) {
            holder.setVisible(R.id.adapter_item_textview, true);
        } else {
            holder.setVisible(R.id.adapter_item_textview, false);
        }

        holder.itemView.findViewById(R.id.base_linear).setTag(bean.getId());

        // The conference id travels on the card's tag and is cast back to String when the card is
        // tapped.
        holder.itemView.findViewById(R.id.base_linear).setOnClickListener(v -> {

            if (activityRef == null || activityRef.get() == null)
                return;

            Intent intent = new Intent(activityRef.get(), ConferenceDetailShareActivity.class);
            intent.putExtra("project_id", (String) v.getTag());
            activityRef.get().startActivityForResult(intent, 2222);
        });

    }

    @Override
    public
    @NonNull
    int getLayoutId() {
        return R.layout.adapter_item_box_conference;
    }
}
