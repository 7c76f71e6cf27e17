/*
 * Binds one declared-project row, switching between an active layout and a finished layout on the
 * isGoing flag, as the course row does. An active row shows the title, deadline and one alarm
 * time, and the alarm is picked from the alarm list by the project's now_status. A finished row
 * shows one of two buttons. A result button opens a web page when the project has a public
 * location. Otherwise a publish button opens a dialog for submitting a link. Both kinds of row
 * open the project detail screen through one shared listener keyed by the id tag. attach must run
 * before binding.
 */
package com.nortator.xst.itemview.box;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.dialog.OfferPublishLinkDialog;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.share.databean.ProjectBoxBean;
import com.nortator.xst.R;
import com.nortator.xst.itemview.HomeScheduleViewHelper;

import java.lang.ref.WeakReference;

public class BoxTotalsItemProjectView extends MultiItemView<ProjectBoxBean.SubjectsBean> {

    /**
     * Weak so rows never pin the activity; all handlers return without action when it is missing.
     */
    private WeakReference<BaseMenuActivity> activityRef;
    /**
     * Used only for getItemCount in bindFinishedProject, so attach must come before any finished
     * project is bound.
     */
    private MultiTypeAdapter adapter;

    /**
     * Shared by every row; the project id comes from the clicked view's tag, which each bind
     * overwrites for recycled holders.
     */
    View.OnClickListener clickListener = view -> {
        if (activityRef == null || activityRef.get() == null) return;
        BaseActivity baseActivity = activityRef.get();
        Intent intent = new Intent(baseActivity, ProjectDetailShareActivity.class);
        intent.putExtra("project_id", (String) view.getTag());
        baseActivity.startActivityForResult(intent, 2222);
    };

    public void attach(BaseMenuActivity baseActivity, MultiTypeAdapter adapter) {
        activityRef = new WeakReference<>(baseActivity);
        this.adapter = adapter;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull ProjectBoxBean.SubjectsBean content, int position) {
        // A getIsGoing of 0 is the only active case; every other value takes the finished layout.
        if (content.getIsGoing() == 0) {
            holder.setVisible(R.id.box_item_finish, false);
            holder.setVisible(R.id.box_item_active, true);

            View view = holder.getView(R.id.box_item_active);
            view.setTag(content.getId());
            view.setOnClickListener(clickListener);

            // When status equals an alarm count above 1 it is lowered by one, so with 3 alarms a
            // status of 3 reads index 1, and a status of 2 also reads index 1. A status of 0, or
            // an empty list, gives index -1 and throws.
            int status = content.getNow_status();
            // A status greater than the alarm count also gives an index past the end, so with 3
            // alarms a status of 4 reads index 3 and throws.
            if (status == content.getAlarm().size() && status > 1)
                status--;
            ProjectBoxBean.SubjectsBean.AlarmBean alarmBean = content.getAlarm().get(status - 1);
            String alarmTime = alarmBean.getAlarm_time();
            HomeScheduleViewHelper viewHelper = new HomeScheduleViewHelper();
            // Only the chosen alarm's time is shown, next to the title and deadline.
            viewHelper.bindProjectItem(holder.getItemView(), content.getTitle(), content.getDeadline(), alarmTime);
        } else {
            holder.setVisible(R.id.box_item_active, false);
            holder.setVisible(R.id.box_item_finish, true);

            bindFinishedProject(holder, content, position);
        }

        // Applied after both branches, so for finished rows it replaces the position-based value
        // set inside bindFinishedProject.
        holder.setVisible(R.id.box_item_space, content.isTheLast());
    }

    private void bindFinishedProject(MultiTypeViewHolder holder, ProjectBoxBean.SubjectsBean content, int position) {
        // Exactly one of the two finished buttons is visible. A non-empty public location selects
        // the result button; a null or empty one selects the publish button.
        if (!TextUtils.isEmpty(content.getPublic_location())) {
            holder.setTag(R.id.box_finish_result, content.getPublic_location());
            holder.setVisible(R.id.box_finish_publish, false);
            holder.setVisible(R.id.box_finish_result, true);
            // The URL is read back from the tag at click time, so a recycled holder opens the URL
            // of the project it currently shows.
            holder.setOnClickListener(R.id.box_finish_result, v -> {
                if (activityRef == null || activityRef.get() == null)
                    return;
                BaseActivity baseActivity = activityRef.get();
                Intent intent = new Intent(baseActivity, WebViewActivity.class);
                intent.putExtra("display_url", (String) v.getTag());
                intent.putExtra("webview_title", baseActivity.getString(R.string.project_state_result_publicity));
                baseActivity.startActivity(intent);
            });
        } else {
            holder.setTag(R.id.box_finish_publish, content.getId());
            holder.setVisible(R.id.box_finish_publish, true);
            holder.setVisible(R.id.box_finish_result, false);
            // The publish button carries the project id as its tag, and the dialog receives it as
            // the sub id.
            holder.setOnClickListener(R.id.box_finish_publish, v -> {
                if (activityRef == null || activityRef.get() == null)
                    return;
                BaseActivity baseActivity = activityRef.get();
                OfferPublishLinkDialog linkDialog = new OfferPublishLinkDialog();
                linkDialog.setSubId((String) v.getTag());
                // Any other result code is ignored, so a cancelled or failed dialog shows no
                // toast.
                linkDialog.setResultListener(resultCode -> {
                    // -20000 signals that the link was submitted
                    if (resultCode == -20000) {
                        baseActivity.showIconToastResource(R.string.dialog_offer_publish_link_success, R.drawable.ic_toast_success);
                    }
                });
                baseActivity.showDialog(linkDialog);
            });
        }

        holder.setText(R.id.box_finish_title, content.getTitle());
        holder.setText(R.id.box_finish_description, "申报截止：" + content.getDeadline());

        // Marks the spacer for the last adapter position; convert then overrides it with
        // isTheLast.
        holder.setVisible(R.id.box_item_space, position == adapter.getItemCount() - 1);

        View parent = holder.getView(R.id.box_item_finish);
        parent.setTag(content.getId());
        parent.setOnClickListener(clickListener);
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_totals_box_subject;
    }
}
