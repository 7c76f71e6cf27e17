/*
 * Binds one course row in a multi-type list, choosing between an active layout and a finished
 * layout from the course's isGoing flag. Both layouts store the course id as a view tag, and one
 * shared listener opens the course detail screen from that id. Finished courses also get a term
 * description and a button that opens course creation, prefilled from the course. attach must
 * supply the host activity and adapter before rows are bound, because the click handlers and the
 * finished branch depend on them.
 */
package com.nortator.xst.itemview.box;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.CourseDetailShareActivity;
import com.nortator.xst.course.CourseBuilder;
import com.nortator.xst.course.CourseCreateActivity;
import com.nortator.xst.databean.BoxCourseBean;
import com.nortator.xst.itemview.HomeScheduleViewHelper;

import java.lang.ref.WeakReference;

public class BoxTotalsItemCourseView extends MultiItemView<BoxCourseBean.CourseList> {

    /**
     * Held weakly so a bound row never keeps the activity alive; every click handler here returns
     * silently while this is unset or cleared.
     */
    private WeakReference<BaseMenuActivity> activityRef;
    /**
     * Only read for its item count in bindFinishedCourse, so binding a finished course before
     * attach throws.
     */
    private MultiTypeAdapter adapter;

    /**
     * One listener serves every row: it reads the course id from the clicked view's tag at click
     * time, so each bind only has to refresh the tag.
     */
    View.OnClickListener clickListener = view -> {
        if (activityRef == null || activityRef.get() == null) return;
        BaseActivity baseActivity = activityRef.get();
        Intent intent = new Intent(baseActivity, CourseDetailShareActivity.class);
        intent.putExtra("project_id", (String) view.getTag());
        baseActivity.startActivityForResult(intent, 2222);
    };

    public void attach(BaseMenuActivity baseActivity, MultiTypeAdapter adapter) {
        activityRef = new WeakReference<>(baseActivity);
        this.adapter = adapter;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull BoxCourseBean.CourseList content, int position) {
        // Any isGoing other than 0 counts as finished. Both containers are toggled on every bind
        // because holders are recycled between the two states.
        if (content.isGoing == 0) {
            holder.setVisible(R.id.box_item_finish, false);
            holder.setVisible(R.id.box_item_active, true);

            View view = holder.getView(R.id.box_item_active);
            view.setTag(content.id);
            view.setOnClickListener(clickListener);

            // A new helper is built on each bind; it fills the row's shared item view from the
            // name, start date and next alarm.
            HomeScheduleViewHelper viewHelper = new HomeScheduleViewHelper();
            viewHelper.bindCourseItem(holder.getItemView(),
                    content.name,
                    content.start_date,
                    content.next_alarm);
        } else {
            holder.setVisible(R.id.box_item_active, false);
            holder.setVisible(R.id.box_item_finish, true);

            bindFinishedCourse(holder, content, position);
        }

        // Runs after either branch, so for finished courses this theLast value replaces the
        // position-based visibility set in bindFinishedCourse.
        holder.setVisible(R.id.box_item_space, content.theLast);
    }

    private void bindFinishedCourse(MultiTypeViewHolder holder, BoxCourseBean.CourseList content, int position) {
        holder.setText(R.id.box_finish_title, content.name);

        // Same start and end year: spring term (.3~.8), otherwise autumn term (.9~.2)
        boolean sameYear = TextUtils.equals(content.start_year, content.end_year);
        // For example, start_year "2019" with end_year "2019" gives "上课学期：2019.3~2019.8", while
        // "2019" with "2020" gives "上课学期：2019.9~2020.2".
        String preDesc = "上课学期：" + content.start_year;
        String startDesc = sameYear ? ".3~" : ".9~";
        String endDesc = sameYear ? ".8" : ".2";
        holder.setText(R.id.box_finish_description, new StringBuilder(preDesc)
                .append(startDesc)
                .append(content.end_year)
                .append(endDesc));

        holder.setVisible(R.id.box_item_space, position == adapter.getItemCount() - 1);

        // The listener reads the whole course from the button's tag at click time, so registering
        // it before the tag is set below is harmless.
        holder.setOnClickListener(R.id.box_finish_recreate, v -> {
            if (activityRef == null || activityRef.get() == null) return;
            BaseMenuActivity baseMenuActivity = activityRef.get();
            BoxCourseBean.CourseList data = (BoxCourseBean.CourseList) v.getTag();

            Intent intent = new Intent(baseMenuActivity, CourseCreateActivity.class);
            // The translated course is sent to the create screen as a fastjson string under
            // "data", and that screen is started without a result.
            intent.putExtra("data", JSON.toJSONString(CourseBuilder.translate(data)));
            baseMenuActivity.startActivity(intent);
        });
        holder.setTag(R.id.box_finish_recreate, content);

        // The finished container reuses the shared detail listener, so tapping anywhere but the
        // recreate button opens the same detail screen as an active row.
        View parent = holder.getView(R.id.box_item_finish);
        parent.setTag(content.id);
        parent.setOnClickListener(clickListener);
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_totals_box_course;
    }
}
