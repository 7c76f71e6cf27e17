/*
 * Binds one competition card in the box list according to getIsGoing. Value 0 is the open state:
 * it shows a countdown for deadlines 1 to 30 days away and the alarm chosen by now_status. Value 1
 * is the ended state: it shows a button to open the publicity page when publish_url is set, or
 * otherwise an entry that opens a dialog to offer a publish link. All click handlers go through a
 * weakly held activity given by setActivity and do nothing until it is set or after it is gone.
 * Tapping the card opens the competition detail screen with request code 2222.
 */
package com.nortator.xst.itemview.box;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.procalendar.util.TimeUtil;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.databean.BoxCompetitionBean;
import com.nortator.xst.dialog.OfferCompetitionPublishLinkDialog;

import java.lang.ref.WeakReference;

public class BoxItemCompetitionView extends MultiItemView<BoxCompetitionBean.CompetitionsBean> {

    /**
     * Held weakly so the item view does not keep the activity alive; every click handler checks it
     * first.
     */
    private WeakReference<BaseMenuActivity> activityRef;

    public void setActivity(BaseMenuActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull BoxCompetitionBean.CompetitionsBean bean, int position) {

        holder.setText(R.id.adapter_item_title, bean.getTitle());

        // A 1-based index into the alarm list, which the status-5 rule below may step back by one.
        int using_checked = bean.getNow_status();

        holder.setVisible(R.id.view_title, true);

        String publish_url = bean.getPublish_url();

        // Other values run neither branch and go straight to the shared deadline text and tap
        // setup below.
        if (bean.getIsGoing() == 0) {
            int days = TimeUtil.daysUntilDate(bean.getDead_time());

            holder.setTextColor(R.id.adapter_item_status, Color.parseColor("#FFFC7019"));

            // The countdown shows only for 1 to 30 days; for example, 12 shows the formatted
            // countdown, while 0 or 45 hides the status view.
            if (days > 0 && days <= 30) {
                String countdown = String.format(holder.itemView.getResources().getString(R.string.project_box_countdown), days);
                holder.setText(R.id.adapter_item_status, countdown);
                holder.setVisible(R.id.adapter_item_status, true);
            } else {
                holder.setVisible(R.id.adapter_item_status, false);
            }

            try {
                // Status 5 with a publish time that is empty or "0" falls back to status 4; for
                // example, now_status 5 with publish_time "0" reads alarm index 3, the fourth
                // alarm.
                if (using_checked == 5 && (TextUtils.isEmpty(bean.getPublish_time()) || "0".equals(bean.getPublish_time()))) {
                    using_checked = using_checked - 1;
                }

                // Status values are 1-based indexes into the alarm list. A missing list, bad index
                // or a time with no seconds lands in the catch, and the alarm text is cleared.
                String alarmTime = bean.getAlarm().get(using_checked - 1).getAlarm_time();
                // 日期，时间
                String[] strings = alarmTime.split(" ");
                // 去时间的最后面的秒，只保留时分
                String formatTime = strings[1].substring(0, strings[1].lastIndexOf(':'));
                // The seconds are cut at the last colon; for example, the time "09:30:00" has its
                // last colon at index 5, giving "09:30".
                String time = String.format(holder.itemView.getResources().getString(R.string.project_box_alarm_time), strings[0], formatTime);
                holder.setText(R.id.adapter_image, time);
            } catch (Exception e) {
                e.printStackTrace();
                holder.setText(R.id.adapter_image, "");
            }

            // Resets the views the ended branch changes, since a recycled holder may carry an
            // ended card's state.
            holder.setTextRes(R.id.adapter_item_timeline, R.string.project_box_alarm_applying_desc);
            holder.setTextColor(R.id.adapter_item_timeline, holder.itemView.getResources().getColor(R.color.base_blue));
            holder.setVisible(R.id.adapter_item_button, false);
            holder.setVisible(R.id.offer_publish_link, false);
            holder.setTextColor(R.id.adapter_item_time, holder.itemView.getResources().getColor(R.color.base_black33));
        } else if (bean.getIsGoing() == 1) {
            holder.setText(R.id.adapter_image, "未公示");
            holder.setTextColor(R.id.adapter_item_status, Color.parseColor("#FF757575"));
            holder.setText(R.id.adapter_item_status, "已结束");
            holder.setVisible(R.id.adapter_item_status, true);
            holder.setTextRes(R.id.adapter_item_timeline, R.string.project_box_alarm_end_desc);
            holder.setTextColor(R.id.adapter_item_timeline, Color.parseColor("#FFFC7019"));

            if (!TextUtils.isEmpty(publish_url)) {
                holder.setText(R.id.adapter_item_time, "已公示");
                holder.setVisible(R.id.adapter_item_button, true);
                // The URL travels on the button's tag and is read back through v.getTag() when
                // clicked, not taken from the bean.
                holder.setTag(R.id.adapter_item_button, publish_url);

                holder.setOnClickListener(R.id.adapter_item_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityRef == null || activityRef.get() == null) return;

                        BaseActivity activity = (BaseActivity) activityRef.get();

                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("display_url", (String) v.getTag());
                        intent.putExtra("webview_title", activity.getString(R.string.project_state_result_publicity));
                        activity.startActivity(intent);
                    }
                });
                holder.setVisible(R.id.offer_publish_link, false);
            } else {
                holder.setVisible(R.id.adapter_item_button, false);
                holder.setVisible(R.id.offer_publish_link, true);
                holder.setTag(R.id.offer_publish_link, bean.getId());
                holder.setOnClickListener(R.id.offer_publish_link, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityRef == null || activityRef.get() == null) return;

                        BaseActivity activity = (BaseActivity) activityRef.get();

                        OfferCompetitionPublishLinkDialog dialog = new OfferCompetitionPublishLinkDialog();
                        dialog.setCompetitionId((String) v.getTag());
                        // Only result code -20000 shows the success toast; any other code closes
                        // silently.
                        dialog.setResultListener(code -> {
                            if (code == -20000) {
                                activity.showIconToastResource(R.string.dialog_offer_publish_link_success, R.drawable.ic_toast_success);
                            }
                        });
                        activity.showDialog(dialog);
                    }
                });
            }

            holder.setTextColor(R.id.adapter_item_time, holder.itemView.getResources().getColor(R.color.base_color_9e));
        }

        String dead_time = bean.getDead_time();
        String dead_time_desc = String.format(holder.itemView.getResources().getString(R.string.hall_competition_deadline), dead_time);
        // Written after the branch, so adapter_item_time shows this deadline text in both states
        // and the branches only decide its colour.
        holder.setText(R.id.adapter_item_time, dead_time_desc);

        // The extra text view is shown only on the item flagged as last in the list.
        if (bean.isTheLast()) {
            holder.setVisible(R.id.adapter_item_textview, true);
        } else {
            holder.setVisible(R.id.adapter_item_textview, false);
        }

        // The card carries the competition id on its tag, and the tap handler reads it back as a
        // String for the detail screen.
        holder.itemView.findViewById(R.id.base_linear).setTag(bean.getId());

        holder.itemView.findViewById(R.id.base_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activityRef == null || activityRef.get() == null)
                    return;

                BaseActivity activity = (BaseActivity) activityRef.get();

                Intent intent = new Intent(activity, CompetitionDetailShareActivity.class);
                intent.putExtra("project_id", (String) v.getTag());
                activity.startActivityForResult(intent, 2222);
            }
        });
    }

    @Override
    public
    @NonNull
    int getLayoutId() {
        return R.layout.adapter_item_box_competition;
    }
}
