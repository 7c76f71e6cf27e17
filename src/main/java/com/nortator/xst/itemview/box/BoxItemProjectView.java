/*
 * Binds one project subject of a list in two states chosen by isGoing. In the in-progress state it
 * shows a deadline countdown and the date and time of the current alarm. In the ended state it
 * shows the publicity outcome: a button that opens the published result link in a web view when a
 * link exists, or else an entry that opens a dialog for submitting one. Tapping the row opens the
 * project detail screen for a result. setActivity must be called first; until then every handler
 * returns without acting.
 */
package com.nortator.xst.itemview.box;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.dialog.OfferPublishLinkDialog;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.procalendar.util.TimeUtil;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.databean.ProjectBoxBean;
import com.nortator.xst.R;

import java.lang.ref.WeakReference;

public class BoxItemProjectView extends MultiItemView<ProjectBoxBean.SubjectsBean> {

    /**
     * Read again on every click; each handler returns early when it is unset or cleared.
     */
    private WeakReference<BaseMenuActivity> activityRef;

    public void setActivity(BaseMenuActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.adapter_item_box_subject;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder viewHolder, @NonNull ProjectBoxBean.SubjectsBean item, int position) {
        viewHolder.setText(R.id.adapter_item_title, item.getTitle());
        int now_status = item.getNow_status();
        viewHolder.setVisible(R.id.view_title, true);
        String offer_publish_link = item.getPublic_location();

        if (item.getIsGoing() == 0) {
            // The countdown is shown only for 1 to 30 days left; zero, negative or later deadlines
            // hide it.
            int leftDays = TimeUtil.daysUntilDate(item.getDeadline());
            viewHolder.setTextColor(R.id.adapter_item_left, Color.parseColor("#FFFC7019"));
            if (leftDays > 0 && leftDays <= 30) {
                viewHolder.setText(R.id.adapter_item_left, String.format(viewHolder.itemView.getResources().getString(R.string.project_box_countdown), leftDays));
                viewHolder.setVisible(R.id.adapter_item_left, true);
            } else {
                viewHolder.setVisible(R.id.adapter_item_left, false);
            }
            // Any parse or index failure is logged and adapter_item_time is cleared.
            try {
                // Status 5 is stepped back to 4 when public_time is empty or "0", so a status of 5
                // with public_time "0" reads alarm index 3. Alarms are indexed by status starting
                // at 1.
                if (5 == now_status && (TextUtils.isEmpty(item.getPublic_time()) || "0".equals(item.getPublic_time()))) {
                    now_status--;
                }
                ProjectBoxBean.SubjectsBean.AlarmBean bean = item.getAlarm().get(now_status - 1);
                String[] time = bean.getAlarm_time().split(" ");
                // Drops the seconds: the time part "08:30:00" becomes "08:30", using everything
                // before the last colon.
                String timing = time[1].substring(0, time[1].lastIndexOf(':'));
                viewHolder.setText(R.id.adapter_item_time, String.format(viewHolder.itemView.getResources().getString(R.string.project_box_alarm_time), time[0], timing));
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.setText(R.id.adapter_item_time, "");
            }
            // Branch-specific colors, texts and visibilities are all set in each branch, so a
            // recycled holder does not keep the other state's look. An isGoing value other than 0
            // or 1 changes none of them.
            viewHolder.setTextRes(R.id.adapter_item_timeline, R.string.project_box_alarm_applying_desc);
            viewHolder.setTextColor(R.id.adapter_item_timeline, viewHolder.itemView.getResources().getColor(R.color.base_blue));
            viewHolder.setVisible(R.id.offer_publish_link, false);
            viewHolder.setVisible(R.id.adapter_item_button, false);
            viewHolder.setTextColor(R.id.adapter_item_right, viewHolder.itemView.getResources().getColor(R.color.base_black33));
        } else if (item.getIsGoing() == 1) {
            viewHolder.setText(R.id.adapter_item_time, "未公示");
            viewHolder.setTextColor(R.id.adapter_item_left, Color.parseColor("#FF757575"));
            viewHolder.setText(R.id.adapter_item_left, "已结束");
            viewHolder.setVisible(R.id.adapter_item_left, true);
            viewHolder.setTextRes(R.id.adapter_item_timeline, R.string.project_box_alarm_end_desc);
            viewHolder.setTextColor(R.id.adapter_item_timeline, Color.parseColor("#FFFC7019"));
            // A non-empty public_location means the result has been published, so the button that
            // opens it is shown and the submit entry is hidden.
            if (!TextUtils.isEmpty(offer_publish_link)) {
                viewHolder.setText(R.id.adapter_item_time, "已公示");
                viewHolder.setVisible(R.id.adapter_item_button, true);
                // The link is carried in the button's tag, and the click reads it back from there
                // when it fires.
                viewHolder.setTag(R.id.adapter_item_button, offer_publish_link);
                viewHolder.setOnClickListener(R.id.adapter_item_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        BaseActivity activity = activityRef.get();
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("display_url", (String) v.getTag());
                        intent.putExtra("webview_title", activity.getString(R.string.project_state_result_publicity));
                        activity.startActivity(intent);
                    }
                });
                viewHolder.setVisible(R.id.offer_publish_link, false);
            } else {
                viewHolder.setVisible(R.id.adapter_item_button, false);
                viewHolder.setVisible(R.id.offer_publish_link, true);
                // The subject id is passed through the tag to the dialog as its subId.
                viewHolder.setTag(R.id.offer_publish_link, item.getId());
                viewHolder.setOnClickListener(R.id.offer_publish_link, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        final BaseActivity activity = activityRef.get();
                        OfferPublishLinkDialog dialog = new OfferPublishLinkDialog();
                        dialog.setSubId((String) v.getTag());
                        dialog.setResultListener(id -> {
                            // Only result id -20000 shows the success toast; the row itself is not
                            // refreshed here.
                            if (id == -20000) {
                                activity.showIconToastResource(R.string.dialog_offer_publish_link_success, R.drawable.ic_toast_success);
                            }
                        });
                        activity.showDialog(dialog);
                    }
                });
            }
            viewHolder.setTextColor(R.id.adapter_item_right, viewHolder.itemView.getResources().getColor(R.color.base_color_9e));
        }
        // Set after both branches with the deadline formatted into a string resource; only its
        // color differs by state.
        viewHolder.setText(R.id.adapter_item_right, String.format(viewHolder.itemView.getResources().getString(R.string.project_box_deadline), item.getDeadline()));
        // The footer text view is shown only on the entry flagged as the last one.
        if (item.isTheLast()) {
            viewHolder.setVisible(R.id.adapter_item_textview, true);
        } else {
            viewHolder.setVisible(R.id.adapter_item_textview, false);
        }

        viewHolder.itemView.findViewById(R.id.base_linear).setTag(item.getId());
        viewHolder.itemView.findViewById(R.id.base_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                BaseActivity activity = activityRef.get();
                Intent intent = new Intent(activity, ProjectDetailShareActivity.class);
                intent.putExtra("project_id", (String) v.getTag());
                // The detail screen is opened for a result with request code 2222, so the activity
                // receives the result.
                activity.startActivityForResult(intent, 2222);
            }
        });

        // With an empty description the detail view is cleared, so a recycled holder does not keep
        // the previous item's text.
        if (TextUtils.isEmpty(item.getDesc())) {
            viewHolder.setText(R.id.adapter_item_detail, "");
            return;
        }
        viewHolder.setText(R.id.adapter_item_detail, item.getDesc());
    }

}
