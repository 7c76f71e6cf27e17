/*
 * Feeds a horizontal strip of schedule cards from raw JSON objects, plus one trailing "view more"
 * footer. For each data row, the item's "type" field picks a typed bean and a bind method, which
 * fills the row through HomeScheduleViewHelper and tags it "type,id". The adapter is the click
 * listener for every row. onClick reads that tag back to open the matching detail screen, or it
 * switches the home tab when the footer is tapped. getItemViewType and bindScheduleHolder both
 * treat position == items.size() as the footer.
 */
package com.nortator.xst.itemview.homepage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.activity.CourseDetailShareActivity;
import com.nortator.xst.databean.BoxCourseBean;
import com.nortator.xst.itemview.HomeScheduleViewHelper;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 日程列表适配器
 */
public class ScheduleListAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * Kept so that onClick can start activities and report analytics events without a view's
     * context.
     */
    private Context context12;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createScheduleHolder, so the cast to ScheduleViewHolder holds.
        bindScheduleHolder((ScheduleViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createScheduleHolder(parent, viewType);
    }

    public ScheduleListAdapter(Context mContext) {
        super(mContext);
        context12 = mContext;
    }


    @NonNull
    public ScheduleViewHolder createScheduleHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is already a layout resource id (see getItemViewType), so it is handed straight
        // to the base adapter's inflateView.
        return new ScheduleViewHolder(inflateView(viewType, parent, false));
    }

    public void bindScheduleHolder(@NonNull ScheduleViewHolder holder, int position) {
        // The slot right after the last item is the footer; it has no data behind it, so only the
        // click listener below is attached.
        if (position != getItems().size()) {
            // Items must be JSONObjects carrying a "type" string; a type matching no case binds
            // nothing and leaves the row with a null tag.
            String type = ((JSONObject) getItems().get(position)).getString("type");
            // Holders are recycled, so the old tag is cleared first; otherwise a row of unknown
            // type would still open the item it showed before.
            holder.itemView.setTag(null);
            switch (type) {
                case "subject":
                    bindSubject(holder, JSON.toJavaObject((JSON) getItems().get(position),ScheduleSubjectBean.class));
                    break;
                case "competition":
                    bindCompetition(holder, JSON.toJavaObject((JSON) getItems().get(position), ScheduleCompetitionBean.class));
                    break;
                case "conference":
                    bindConference(holder, JSON.toJavaObject((JSON) getItems().get(position), ScheduleConferenceBean.class));
                    break;
                case "course":
                    bindCourse(holder, JSON.toJavaObject((JSON) getItems().get(position), ScheduleCourseBean.class));
                    break;
            }
        }
        // Footer and data rows share one listener; onClick tells them apart by the clicked view's
        // id and then by its tag.
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemViewType(int position) {
        if (position != getItems().size()) {
            // View types are layout ids: data rows use the normal card and the footer slot uses
            // the view-more layout.
            return R.layout.item_home_schedule_normal;
        }
        return R.layout.item_home_schedule_viewmore;
    }

    @Override
    public int getFooterCount() {
        // One footer slot, the position equal to items.size() that the methods above route to the
        // view-more layout.
        return 1;
    }

    /**
     * 绑定比赛日程
     */
    private void bindCompetition(@NonNull ScheduleViewHolder holder, ScheduleCompetitionBean bean) {
        // now_status counts from 1, so the alarm shown is at now_status - 1. When now_status
        // equals the alarm count (and is above 1), it steps back by one. For example, with 3 alarms, now_status 3
        // or 2 both show index 1, and now_status 1 shows index 0.
        int showIndex = bean.getData().getNow_status();
        if (showIndex == bean.getData().getAlarm().size() && showIndex > 1) {
            showIndex--;
        }
        // The alarm list must hold at least showIndex entries, and now_status must be at least 1,
        // or this lookup fails.
        String alarmTime = bean.getData().getAlarm().get(showIndex - 1).getAlarm_time();
        HomeScheduleViewHelper helper = new HomeScheduleViewHelper();
        helper.bindCompetitionItem(holder.itemView, bean.getData().getTitle(), bean.getTime(), alarmTime);
        // The "type,id" tag is what onClick splits on the comma to choose a screen and pass the
        // id.
        holder.itemView.setTag("competition," + bean.getData().getId());
    }

    /**
     * 绑定会议日程
     */
    private void bindConference(@NonNull ScheduleViewHolder holder, ScheduleConferenceBean bean) {
        // Unlike competition and subject, there is no step-back here: with 3 alarms, now_status 3
        // shows index 2, the last alarm.
        int showIndex = bean.getData().getNow_status();
        String alarmTime = bean.getData().getAlarm().get(showIndex-1).getAlarm_time();
        HomeScheduleViewHelper helper = new HomeScheduleViewHelper();
        helper.bindConferenceItem(holder.itemView, bean.getData().getTitle(), bean.getTime(), alarmTime);
        holder.itemView.setTag("conference," + bean.getData().getId());
    }

    /**
     * 绑定课程日程
     */
    private void bindCourse(@NonNull ScheduleViewHolder holder, ScheduleCourseBean bean) {
        // A course carries a single next_alarm instead of a list, so its time and info are copied
        // into the CourseAlarmTime type that bindCourseItem takes.
        BoxCourseBean.CourseAlarmTime courseAlarmTime = new BoxCourseBean.CourseAlarmTime();
        courseAlarmTime.alarm_time = bean.data.next_alarm.alarm_time;
        courseAlarmTime.alarm_info = bean.data.next_alarm.alarm_info;
        HomeScheduleViewHelper helper = new HomeScheduleViewHelper();
        helper.bindCourseItem(holder.itemView, bean.data.name, bean.time, courseAlarmTime);
        // Course beans are read through public fields rather than getters, but the tag follows the
        // same "type,id" form.
        holder.itemView.setTag("course," + bean.data.id);

    }

    /**
     * 绑定项目日程
     */
    private void bindSubject(ScheduleViewHolder holder, ScheduleSubjectBean bean) {
        // Same rule as bindCompetition: a now_status equal to an alarm count above 1 shows the
        // second-to-last alarm.
        int showIndex = bean.getData().getNow_status();
        if (showIndex == bean.getData().getAlarm().size() && showIndex > 1) {
            showIndex--;
        }
        // now_status 1 maps to index 0; the alarm list needs at least showIndex entries.
        String alarmTime = bean.getData().getAlarm().get(showIndex-1).getAlarm_time();
        HomeScheduleViewHelper helper = new HomeScheduleViewHelper();
        helper.bindProjectItem(holder.itemView, bean.getData().getTitle(), bean.getTime(), alarmTime);
        holder.itemView.setTag("subject," + bean.getData().getId());
    }

    @Override
    public void onClick(View v) {

        // A view with id adapter_container takes the view-more path: a HomeTabChange with index
        // "3" is posted on the default EventBus for whichever subscriber switches tabs.
        if (R.id.adapter_container == v.getId()) {
            //跳转到日程页面
            HomeTabChange tabChange = new HomeTabChange();
            tabChange.setIndex("3");
            EventBus.getDefault().post(tabChange);
            MobclickAgent.onEvent(context12,"home_schedule_more_click");

        } else {
            // Any other holder with a known type carries a "type,id" tag set during binding. split[1] is the id,
            // passed as "project_id" for every type.
            String tag = (String) v.getTag();
            if (tag == null) {
                return;
            }
            // Only split[0] and split[1] are read, so the id passed on is the text between the
            // first and second comma.
            String[] split = tag.split(",");
            Intent intent = null;
            // A type outside these four cases starts nothing.
            switch (split[0]) {
                case "subject":
                    intent = new Intent(context12, ProjectDetailShareActivity.class);
                    intent.putExtra("project_id", split[1]);
                    context12.startActivity(intent);
                    // Card taps are reported through LoggerUtils.trackEvent, while the footer tap
                    // calls MobclickAgent.onEvent directly.
                    LoggerUtils.trackEvent(context12,"home_proj_card_click");
                    break;
                case "competition":
                    intent = new Intent(context12, CompetitionDetailShareActivity.class);
                    intent.putExtra("project_id", split[1]);
                    context12.startActivity(intent);
                    LoggerUtils.trackEvent(context12,"home_comp_card_click");
                    break;
                case "conference":
                    intent = new Intent(context12, ConferenceDetailShareActivity.class);
                    intent.putExtra("project_id", split[1]);
                    context12.startActivity(intent);
                    LoggerUtils.trackEvent(context12,"home_meet_card_click");
                    break;
                case "course":
                    intent = new Intent(context12, CourseDetailShareActivity.class);
                    intent.putExtra("project_id", split[1]);
                    context12.startActivity(intent);
                    LoggerUtils.trackEvent(context12,"home_cour_card_click");
                    break;

            }
        }

    }

    /**
     * Adds nothing to BaseViewHolder; it gives the adapter a concrete type for its casts.
     */
    static class ScheduleViewHolder extends BaseViewHolder {
        ScheduleViewHolder(View itemView) {
            super(itemView);
        }
    }

}
