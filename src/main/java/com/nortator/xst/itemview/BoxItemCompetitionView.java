/*
 * Binds one competition entry to a list row whose look depends on getIsGoing(). A value of 0 shows
 * a countdown to the deadline and the next reminder time. A value of 1 shows an ended state, with
 * either a button to the published result or a link that opens OfferCompetitionPublishLinkDialog.
 * Rows are recycled, so each branch sets the visibility of the status, button and link views it
 * depends on; other isGoing values touch only the shared title, deadline, last-item and row-click
 * parts. The activity is held weakly, and every click handler does nothing once it is gone or if
 * it was never set.
 */
package com.nortator.xst.itemview;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.activity.WebViewActivity;
import com.nortator.procalendar.mutitype.ItemViewHolder;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.util.TimeUtil;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.databean.BoxCompetitionBean;
import com.nortator.xst.dialog.OfferCompetitionPublishLinkDialog;

import java.lang.ref.WeakReference;

public class BoxItemCompetitionView extends MultiItemView<BoxCompetitionBean.CompetitionsBean> {

    /**
     * Weak, so a bound row does not keep a finished activity alive.
     */
    private WeakReference<BaseMenuActivity> activityRef;

    public void setActivity(BaseMenuActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void bindView(@NonNull ItemViewHolder holder, @NonNull BoxCompetitionBean.CompetitionsBean data, int position) {
        holder.setText(R.id.adapter_item_title, data.getTitle());
        int alarmIndex = data.getNow_status();
        holder.setVisible(R.id.view_title, true);
        final String publishUrl = data.getPublish_url();
        // 0 means the competition is still running.
        if (data.getIsGoing() == 0) {// 竞赛进行中

            // The countdown appears only for 1 to 30 days left; 0, negative or more distant
            // deadlines hide the status view.
            int remainingTime = TimeUtil.daysFromNow(data.getDead_time());
            holder.setTextColor(R.id.adapter_item_status, Color.parseColor("#FFFC7019"));
            if (remainingTime > 0 && remainingTime <= 30) {
                holder.setText(R.id.adapter_item_status, String.format(holder.itemView.getResources().getString(R.string.project_box_countdown), remainingTime));
                holder.setVisible(R.id.adapter_item_status, true);
            } else {
                holder.setVisible(R.id.adapter_item_status, false);
            }

            try {
                // now_status is a 1-based index into the alarm list. Status 5 with no publish time
                // (empty or "0") falls back to the reminder at index 4.
                if (alarmIndex == 5 && (TextUtils.isEmpty(data.getPublish_time()) || "0".equals(data.getPublish_time()))) {// 没有公示时间时取前一个节点的提醒
                    alarmIndex--;
                }
                // The alarm time is split at the space into day and clock parts, and the clock is
                // cut at its last colon, so a clock part 09:30:00 shows as 09:30. Any failure here
                // (no alarms, index out of range, no space) is only logged and leaves the previous
                // text in adapter_image.
                String[] alarmSplit = data.getAlarm().get(alarmIndex - 1).getAlarm_time().split(" ");
                String alarmTime = alarmSplit[1].substring(0, alarmSplit[1].lastIndexOf(':'));
                holder.setText(R.id.adapter_image, String.format(holder.itemView.getResources().getString(R.string.project_box_alarm_time), alarmSplit[0], alarmTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.setText(R.id.adapter_item_timeline, R.string.project_box_alarm_applying_desc);
            holder.setTextColor(R.id.adapter_item_timeline, holder.itemView.getResources().getColor(R.color.base_blue));
            holder.setVisible(R.id.adapter_item_button, false);
            holder.setVisible(R.id.offer_publish_link, false);
            holder.setTextColor(R.id.adapter_item_time, holder.itemView.getResources().getColor(R.color.base_black33));

        } else if (data.getIsGoing() == 1) {//竞赛已结束

            // Starts as unpublished and is overwritten below when a publish URL exists.
            holder.setText(R.id.adapter_image, "未公示");
            holder.setTextColor(R.id.adapter_item_status, Color.parseColor("#FF757575"));
            holder.setText(R.id.adapter_item_status, "已结束");
            holder.setVisible(R.id.adapter_item_status, true);
            holder.setText(R.id.adapter_item_timeline, R.string.project_box_alarm_end_desc);
            holder.setTextColor(R.id.adapter_item_timeline, Color.parseColor("#FFFC7019"));
            if (!TextUtils.isEmpty(publishUrl)) {//若已经公示，可以点击查看（魔盒中的竞赛项目）

                holder.setText(R.id.adapter_image, "已公示");
                holder.setVisible(R.id.adapter_item_button, true);
                // The click handler reads the URL back from this tag as a String.
                holder.setTag(R.id.adapter_item_button, publishUrl);
                holder.setOnClickListener(R.id.adapter_item_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityRef != null && activityRef.get() != null) {
                            BaseActivity activity = activityRef.get();
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("display_url", (String) v.getTag());
                            intent.putExtra("webview_title", activity.getString(R.string.project_state_result_publicity));
                            activity.startActivity(intent);
                        }
                    }
                });
                holder.setVisible(R.id.offer_publish_link, false);

            } else {
                holder.setVisible(R.id.adapter_item_button, false);
                holder.setVisible(R.id.offer_publish_link, true);
                // The dialog takes the competition id from this tag, and the cast in the handler
                // relies on getId() returning a String.
                holder.setTag(R.id.offer_publish_link, data.getId());
                holder.setOnClickListener(R.id.offer_publish_link, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityRef != null && activityRef.get() != null) {
                            BaseActivity activity = activityRef.get();
                            OfferCompetitionPublishLinkDialog offerCompetitionPublishLinkDialog = new OfferCompetitionPublishLinkDialog();
                            offerCompetitionPublishLinkDialog.setCompetitionId((String) v.getTag());
                            offerCompetitionPublishLinkDialog.setOnResultListener(resultCode -> {
                                // Only result code -20000 shows the success toast; other codes are
                                // ignored.
                                if (resultCode == -20000) {
                                    activity.showToast(R.string.dialog_offer_publish_link_success, R.drawable.ic_toast_success);
                                }
                            });
                            activity.showDialogFragment(offerCompetitionPublishLinkDialog);
                        }
                    }
                });
            }
            holder.setTextColor(R.id.adapter_item_time, holder.itemView.getResources().getColor(R.color.base_gray_9e));
        }

        // The deadline text is set for every state, including isGoing values other than 0 and 1.
        holder.setText(R.id.adapter_item_time, String.format(holder.itemView.getResources().getString(R.string.hall_competition_deadline), data.getDead_time()));
        if (data.isTheLast()) {
            holder.setVisible(R.id.adapter_item_textview, true);
        } else {
            holder.setVisible(R.id.adapter_item_textview, false);
        }

        // A row click opens the detail screen with the id as project_id and request code 2222,
        // which comes back to the activity's onActivityResult.
        holder.itemView.findViewById(R.id.base_linear).setTag(data.getId());
        holder.itemView.findViewById(R.id.base_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityRef != null && activityRef.get() != null) {
                    BaseActivity activity = activityRef.get();
                    Intent intent = new Intent(activity, CompetitionDetailShareActivity.class);
                    intent.putExtra("project_id", (String) v.getTag());
                    activity.startActivityForResult(intent, 2222);
                }
            }
        });
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_box_competition;
    }
}
