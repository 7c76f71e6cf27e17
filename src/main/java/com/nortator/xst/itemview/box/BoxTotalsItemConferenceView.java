/*
 * Binds one conference entry in a totals list to an active or a finished layout chosen by isGoing.
 * The active layout passes the title, start time and current alarm time to HomeScheduleViewHelper.
 * The finished layout shows only the title and start time. Both card roots store the conference id
 * in their tag and share one listener that opens the conference detail screen. setup must run
 * before binding.
 */
package com.nortator.xst.itemview.box;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.databean.BoxConferenceBean;
import com.nortator.xst.itemview.HomeScheduleViewHelper;

import java.lang.ref.WeakReference;

public class BoxTotalsItemConferenceView extends MultiItemView<BoxConferenceBean.ConferenceBean> {

    private WeakReference<BaseMenuActivity> activityRef;
    private MultiTypeAdapter adapter;

    public void setup(BaseMenuActivity activity, MultiTypeAdapter adapter) {
        this.activityRef = new WeakReference<>(activity);
        this.adapter = adapter;
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.adapter_item_totals_box_conference;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder viewHolder, @NonNull BoxConferenceBean.ConferenceBean item, int position) {
        if (item.getIsGoing() == 0) {
            viewHolder.setVisible(R.id.box_item_finish, false);
            viewHolder.setVisible(R.id.box_item_active, true);
            View view = viewHolder.getView(R.id.box_item_active);
            view.setTag(item.getId());
            view.setOnClickListener(clickListener);
            // Alarms are indexed by status starting at 1, so status 2 reads alarm index 1. Unlike
            // the competition view there is no step-back, and a status of 0 gives index -1 and
            // throws.
            String subject_alarm_time = item.getAlarm().get(item.getNow_status() - 1).getAlarm_time();
            new HomeScheduleViewHelper().bindConferenceItem( viewHolder.getItemView(),item.getTitle(), item.getBegin_time(), subject_alarm_time);
        } else {
            viewHolder.setVisible(R.id.box_item_active, false);
            viewHolder.setVisible(R.id.box_item_finish, true);
            bindFinishedView(viewHolder, item, position);
        }
        // Applied after bindFinishedView, so item.isTheLast() decides the spacer's final
        // visibility for both layouts.
        viewHolder.setVisible(R.id.box_item_space, item.isTheLast());
    }

    private void bindFinishedView(@NonNull MultiTypeViewHolder viewHolder, @NonNull BoxConferenceBean.ConferenceBean bean, int position) {
        viewHolder.setText(R.id.box_finish_title,bean.getTitle());
        viewHolder.setText(R.id.box_finish_description,  "会议开始：" + bean.getBegin_time());
        viewHolder.setVisible(R.id.box_item_space, position == adapter.getItemCount() - 1);

        View view = viewHolder.getView(R.id.box_item_finish);
        view.setTag(bean.getId());
        view.setOnClickListener(clickListener);
    }

    /**
     * Opens the detail screen for a result with request code 2222, using the conference id read
     * from the tapped view's tag; it does nothing if setup was not called or the activity is gone.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            BaseActivity activity1 = activityRef.get();
            Intent intent1 = new Intent(activity1, ConferenceDetailShareActivity.class);
            intent1.putExtra("project_id", (String) v.getTag());
            activity1.startActivityForResult(intent1, 2222);
        }
    };

}
