/*
 * Binds one ProjectBoxBean.SubjectsBean into a reused list row whose layout this view supplies,
 * switching the row's texts, colours and buttons on the entry's isGoing value. The click handlers
 * reach the host screen only through a weak reference set by setActivity, so they do nothing
 * before that call or after the screen is gone. Both handled cases set the visibility of the link
 * and button views themselves, because a recycled row may still show them from an earlier entry.
 */
package com.nortator.xst.itemview;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.activity.WebViewActivity;
import com.nortator.procalendar.dialog.OfferPublishLinkDialog;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.ItemViewHolder;
import com.nortator.procalendar.util.TimeUtil;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.share.databean.ProjectBoxBean;
import com.nortator.xst.R;

import java.lang.ref.WeakReference;

/**
 * 项目盒子 - 我的 任务Item
 *
 */
public class BoxItemProjectView extends MultiItemView<ProjectBoxBean.SubjectsBean> {
    /**
     * Weak, so rows and their listeners do not keep the host screen alive; each handler checks for
     * both null and a cleared reference.
     */
    private WeakReference<BaseMenuActivity> activityRef;

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.adapter_xst_item_mine_project;
    }

    /**
     * Must be called before clicks have any effect; each call replaces the previous reference.
     */
    public void setActivity(BaseMenuActivity act) {
        activityRef = new WeakReference<>(act);
    }

    @Override
    public void bindView(@NonNull ItemViewHolder holder, @NonNull ProjectBoxBean.SubjectsBean data, int position) {

        holder.setText(R.id.adapter_item_title, data.getTitle());

        // Used below as a 1-based index into the alarm list, after one adjustment.
        int alarmSize = data.getNow_status();

        holder.setVisible(R.id.view_title, true);
        String offer_publish_link = data.getPublic_location();

        int day;

        // 1为结束，0为未结束
        switch (data.getIsGoing()) {
            case 0:
                // The countdown shows only for 1 to 30 days left: 12 shows it, while 0 or 45 hides
                // it.
                day = TimeUtil.getDaysLeft(data.getDeadline());
                holder.setTextColor(R.id.adapter_item_left, Color.parseColor("#FFFC7019"));
                if (day > 0 && day <= 30) {
                    holder.setText(R.id.adapter_item_left, String.format(holder.itemView.getResources().getString(R.string.project_box_countdown), day));
                    holder.setVisible(R.id.adapter_item_left, true);
                } else {
                    holder.setVisible(R.id.adapter_item_left, false);
                }

                try {
                    // A status of 5 with no publish time (empty or "0") drops back to the fourth
                    // alarm, so index 3 is read instead of 4.
                    if (alarmSize == 5 && (TextUtils.isEmpty(data.getPublic_time()) || "0".equals(data.getPublic_time()))) {
                        alarmSize = alarmSize - 1;
                    }
                    // Any failure in this block, such as an index outside the alarm list or an
                    // alarm_time without a space or colon, is caught and logged, and the time text
                    // keeps whatever it held before.
                    ProjectBoxBean.SubjectsBean.AlarmBean alarmBean = (ProjectBoxBean.SubjectsBean.AlarmBean) data.getAlarm().get(alarmSize - 1);
                    String[] dates = alarmBean.getAlarm_time().split(" ");

                    // The part after the space loses its last colon segment, so a value shaped
                    // hours:minutes:seconds is shown as hours:minutes.
                    String time = dates[1].substring(0, dates[1].lastIndexOf(':'));
                    holder.setText(R.id.adapter_item_time, String.format(holder.itemView.getResources().getString(R.string.project_box_alarm_time), dates[0], time));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.setTextRes(R.id.adapter_item_timeline, R.string.project_box_alarm_applying_desc);
                holder.setTextColor(R.id.adapter_item_timeline, holder.itemView.getResources().getColor(R.color.base_blue));


                // Ongoing entries offer neither the result button nor the link prompt.
                holder.setVisible(R.id.offer_publish_link, false);
                holder.setVisible(R.id.adapter_item_button, false);

                // Item右边时间
                holder.setTextColor(R.id.adapter_item_right, holder.itemView.getResources().getColor(R.color.base_black33));
                break;
            case 1:
                // Default text, replaced just below when a publish link exists.
                holder.setText(R.id.adapter_item_time, "未公示");
                holder.setTextColor(R.id.adapter_item_left, Color.parseColor("#FF757575"));
                holder.setText(R.id.adapter_item_left, "已结束");
                holder.setVisible(R.id.adapter_item_left, true);
                holder.setTextRes(R.id.adapter_item_timeline, R.string.project_box_alarm_end_desc);
                holder.setTextColor(R.id.adapter_item_timeline, Color.parseColor("#FFFC7019"));

                if (!TextUtils.isEmpty(offer_publish_link)) {
                    holder.setText(R.id.adapter_item_time, "已公示");
                    holder.setVisible(R.id.adapter_item_button, true);
                    // The link is stored on the view so the listener reads it from the clicked
                    // view, not from the entry bound when the listener was made.
                    holder.setTag(R.id.adapter_item_button, (Object) offer_publish_link);
                    holder.setOnClickListener(R.id.adapter_item_button, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (activityRef != null && activityRef.get() != null) {
                                        // The cast succeeds only if the held screen is also a
                                        // BaseActivity.
                                        BaseActivity activity = (BaseActivity) activityRef.get();
                                        Intent intent = new Intent(activity, WebViewActivity.class);
                                        intent.putExtra("display_url", (String) v.getTag());
                                        intent.putExtra("webview_title", activity.getString(R.string.project_state_result_publicity));
                                        activity.startActivity(intent);
                                    }
                                }
                            }
                    );
                    holder.setVisible(R.id.offer_publish_link, false);

                } else {
                    holder.setVisible(R.id.adapter_item_button, false);
                    holder.setVisible(R.id.offer_publish_link, true);
                    // With no link, the prompt opens a dialog for submitting one, keyed by the
                    // project id taken from this tag.
                    holder.setTag(R.id.offer_publish_link, (Object) data.getId());
                    holder.setOnClickListener(R.id.offer_publish_link, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activityRef != null && activityRef.get() != null) {
                                BaseActivity activity = (BaseActivity) activityRef.get();
                                OfferPublishLinkDialog dialog = new OfferPublishLinkDialog();
                                dialog.setProjectId((String) (v.getTag()));
                                dialog.setOnResultListener(resultCode -> {
                                    // Only this result code shows the success toast; any other
                                    // code is ignored.
                                    if (resultCode == -20000) {
                                        activity.showToast(R.string.dialog_offer_publish_link_success, R.drawable.ic_toast_success);
                                    }
                                });
                                activity.showDialog(dialog);
                            }
                        }
                    });
                }

                // Item右边时间
                holder.setTextColor(R.id.adapter_item_right, holder.itemView.getResources().getColor(R.color.base_gray_9e));
                break;

            // Any other isGoing value leaves the status views as the row last showed them.
            default:
                break;
        }

        // 填写截止日期
        holder.setText(R.id.adapter_item_right, String.format(holder.itemView.getResources().getString(R.string.project_box_deadline), data.getDeadline()));

        // 最后一项时显示
        if (data.isTheLast()) {
            // The extra text shows only on the entry flagged as last; all others hide it, so a
            // recycled row cannot keep it.
            holder.setVisible(R.id.adapter_item_textview, true);
        } else {
            holder.setVisible(R.id.adapter_item_textview, false);
        }

        // 点击跳转项目详情
        holder.itemView.findViewById(R.id.base_linear).setTag(data.getId());
        holder.itemView.findViewById(R.id.base_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityRef != null && activityRef.get() != null) {
                    BaseActivity activity = (BaseActivity) activityRef.get();
                    Intent intent = new Intent(activity, ProjectDetailShareActivity.class);
                    intent.putExtra("project_id", (String) view.getTag());
                    // Started for a result with request code 2222, so the host screen receives the
                    // outcome in its result callback.
                    activity.startActivityForResult(intent, 2222);
                }
            }
        });

        // 只有描述不为空时，填写
        if (!TextUtils.isEmpty(data.getDesc())) {
            // With an empty description the detail text is cleared, so a recycled row does not
            // keep its old detail text.
            holder.setText(R.id.adapter_item_detail, data.getDesc());
        } else {
            holder.setText(R.id.adapter_item_detail, "");
        }
    }
}
