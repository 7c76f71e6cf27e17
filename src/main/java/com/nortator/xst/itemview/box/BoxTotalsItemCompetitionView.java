/*
 * Binds one competition entry in a totals list to an active or a finished layout chosen by
 * isGoing. The active layout hands the title, deadline and current alarm time to
 * HomeScheduleViewHelper. The finished layout shows the deadline and either a button opening the
 * published result in a web view or an entry opening a dialog to submit a result link. Both card
 * roots share one listener that opens the competition detail screen by the id stored in the tag.
 * setup must be called before binding.
 */
package com.nortator.xst.itemview.box;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.databean.BoxCompetitionBean;
import com.nortator.xst.dialog.OfferCompetitionPublishLinkDialog;
import com.nortator.xst.itemview.HomeScheduleViewHelper;

import java.lang.ref.WeakReference;

public class BoxTotalsItemCompetitionView extends MultiItemView<BoxCompetitionBean.CompetitionsBean> {

    private WeakReference<BaseMenuActivity> activityRef;
    private MultiTypeAdapter adapter;

    /**
     * Must run before the first bind: bindFinishedView reads adapter, and every listener needs the
     * activity.
     */
    public void setup(BaseMenuActivity activity, MultiTypeAdapter adapter) {
        this.activityRef = new WeakReference<>(activity);
        this.adapter = adapter;
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.adapter_item_totals_box_competition;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder viewHolder, @NonNull BoxCompetitionBean.CompetitionsBean item, int position) {
        if (item.getIsGoing() == 0) {
            viewHolder.setVisible(R.id.box_item_finish, false);
            viewHolder.setVisible(R.id.box_item_active, true);

            View view = viewHolder.getView(R.id.box_item_active);
            // The id travels in the tag because clickListener is shared by every row and can only
            // find out its item from the view.
            view.setTag(item.getId());
            view.setOnClickListener(clickListener);
            // Alarms are indexed by status starting at 1. When the status equals the alarm count
            // it is stepped back one unless it is 1, so with 3 alarms status 3 reads alarm index 1 rather than 2.
            // A status of 0 gives index -1 and throws.
            int now_status = item.getNow_status();
            if (now_status == item.getAlarm().size() && now_status > 1) {
                now_status--;
            }
            String subject_alarm_time = item.getAlarm().get(now_status - 1).getAlarm_time();
            // A new helper is created on each bind; it fills the active card from the title,
            // deadline and chosen alarm time.
            new HomeScheduleViewHelper().bindCompetitionItem(viewHolder.getItemView(),item.getTitle(), item.getDead_time(), subject_alarm_time);
        } else {
            viewHolder.setVisible(R.id.box_item_active, false);
            viewHolder.setVisible(R.id.box_item_finish, true);
            bindFinishedView(viewHolder, item, position);
        }
        // Runs after bindFinishedView, so for finished rows item.isTheLast() replaces the
        // position-based spacer setting made there.
        viewHolder.setVisible(R.id.box_item_space, item.isTheLast());
    }

    private void bindFinishedView(@NonNull MultiTypeViewHolder viewHolder, @NonNull BoxCompetitionBean.CompetitionsBean bean, int position) {
        viewHolder.setText(R.id.box_finish_title, bean.getTitle());
        viewHolder.setText(R.id.box_finish_description,  "竞赛截止：" + bean.getDead_time());
        viewHolder.setVisible(R.id.box_item_space, position == adapter.getItemCount() - 1);

        View view = viewHolder.getView(R.id.box_item_finish);
        view.setTag(bean.getId());
        view.setOnClickListener(clickListener);

        // A non-empty publish_url shows the result button and hides the submit entry; otherwise
        // the submit entry is shown with the competition id in its tag.
        if (!TextUtils.isEmpty(bean.getPublish_url())) {
            viewHolder.setTag(R.id.box_finish_result, bean.getPublish_url());
            viewHolder.setVisible(R.id.box_finish_publish, false);
            viewHolder.setVisible(R.id.box_finish_result,true);
            viewHolder.setOnClickListener(R.id.box_finish_result, v -> {
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                BaseActivity activity1 = activityRef.get();
                Intent intent1 = new Intent(activity1, WebViewActivity.class);
                intent1.putExtra("display_url", (String) v.getTag());
                intent1.putExtra("webview_title", activity1.getString(R.string.project_state_result_publicity));
                activity1.startActivity(intent1);
            });
        } else {
            viewHolder.setTag(R.id.box_finish_publish, bean.getId());
            viewHolder.setVisible(R.id.box_finish_publish, true);
            viewHolder.setVisible(R.id.box_finish_result,false);
            viewHolder.setOnClickListener(R.id.box_finish_publish, v -> {
                if (activityRef == null || activityRef.get() == null) {
                    return;
                }
                final BaseActivity activity2 = activityRef.get();
                OfferCompetitionPublishLinkDialog dialog = new OfferCompetitionPublishLinkDialog();
                dialog.setCompetitionId((String) v.getTag());
                dialog.setResultListener(id -> {
                    // Only result id -20000 shows the success toast.
                    if (id == -20000) {
                        activity2.showIconToastResource(R.string.dialog_offer_publish_link_success, R.drawable.ic_toast_success);
                    }
                });
                activity2.showDialog(dialog);

            });
        }
    }

    /**
     * One instance serves both card roots of every row; the project_id extra comes from the tapped
     * view's tag, and the screen is started for a result with request code 2222.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            BaseActivity activity1 = activityRef.get();
            Intent intent1 = new Intent(activity1, CompetitionDetailShareActivity.class);
            intent1.putExtra("project_id", (String) v.getTag());
            activity1.startActivityForResult(intent1, 2222);
        }
    };

}
