/*
 * Binds one course entry of a list to one of two layouts chosen by isGoing. The active layout
 * shows the name, the next alarm, an editable remark and the weekly schedule with days grouped by
 * time range. The finished layout shows the term span and a button that reopens course creation
 * prefilled from the entry. setup must run before binding, because the bind methods read the
 * adapter's item count and the click handlers read the activity. The class itself is the click
 * listener for both card roots and the remark row, and it tells them apart by view id. A remark
 * edit updates the bean, refreshes that row and posts the new text to the server.
 */
package com.nortator.xst.itemview.box;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.finalteam.okhttpfinal.HttpCycleContext;

import com.alibaba.fastjson.JSON;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.CourseDetailShareActivity;
import com.nortator.xst.course.CourseBuilder;
import com.nortator.xst.course.CourseCreateActivity;
import com.nortator.xst.course.CourseRemarksDialog;
import com.nortator.xst.databean.BoxCourseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BoxItemCourseView extends MultiItemView<BoxCourseBean.CourseList> implements View.OnClickListener {

    /**
     * Held weakly; every click path re-reads it and does nothing when setup was never called or
     * the activity is gone.
     */
    private WeakReference<BaseMenuActivity> activityRef;
    /**
     * Used for the last-row check when binding and for refreshing a row after a remark edit; it
     * stays null until setup is called.
     */
    private MultiTypeAdapter adapter;

    public void setup(BaseMenuActivity activity, MultiTypeAdapter adapter) {
        this.activityRef = new WeakReference<>(activity);
        this.adapter = adapter;
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.adapter_item_box_course;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder viewHolder, @NonNull BoxCourseBean.CourseList item, int position) {
        // Only 0 selects the active layout; any other value falls to the finished one. Both
        // layouts are toggled explicitly because a recycled holder may have shown the other one.
        if (item.isGoing == 0) {
            viewHolder.setVisible(R.id.box_item_finish, false);
            viewHolder.setVisible(R.id.box_item_active, true);
            bindActiveView(viewHolder, item, position);
        } else {
            viewHolder.setVisible(R.id.box_item_active, false);
            viewHolder.setVisible(R.id.box_item_finish, true);
            bindFinishedView(viewHolder, item, position);
        }
    }

    @Override
    public void onClick(View view) {
        BaseMenuActivity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        // Each view that registers this listener is tagged with its bean in the bind methods, so
        // the tag identifies which course was tapped.
        final BoxCourseBean.CourseList course = (BoxCourseBean.CourseList) view.getTag();
        if (activity == null || course == null) {
            return;
        }
        // The only other view wired to this listener is the remark row (adapter_item_desc), so the
        // else branch means a remark edit.
        if (R.id.box_item_active == view.getId() ||
                R.id.box_item_finish == view.getId()) {
            Intent intent = new Intent(activity, CourseDetailShareActivity.class);
            intent.putExtra("project_id", course.id);
            activity.startActivity(intent);
            LoggerUtils.trackEvent(activity, "detail_course_expand");
        } else {
            CourseRemarksDialog dialog = new CourseRemarksDialog();
            dialog.setResultListener(new PerformItemListener<String>() {
                @Override
                public void onItem(int id, String data) {
                    // The bean, the row and the server are updated only when the dialog reports
                    // result id -20000; any other result leaves everything unchanged.
                    if (-20000 == id) {
                        course.remark = data;
                        // The row position is looked up again from the adapter's items, because
                        // the position captured at bind time may be stale by the time the dialog
                        // returns.
                        adapter.notifyItemChanged(adapter.getItems().indexOf(course));
                        // The local change and the row refresh happen first; the server post runs
                        // afterwards and nothing waits for its response.
                        saveRemark(course, data);
                    }
                }
            });
            dialog.setRemark(course.remark);
            activity.showDialog(dialog);
            LoggerUtils.trackEvent(activity, "box_course_add_remark_click");
        }
    }

    private void bindActiveView(MultiTypeViewHolder viewHolder, BoxCourseBean.CourseList bean, int position) {
        viewHolder.setText(R.id.box_active_title, bean.name);
        if (bean.next_alarm != null) {
            // Shows only the text before the first space of alarm_time; for "A B" the view shows
            // "A".
            viewHolder.setText(R.id.adapter_image, bean.next_alarm.alarm_time.split(" ")[0]);
            String time = "最近上课";
            // The three last_N_days types switch the timeline label to the alarm wording, and the
            // chain below gives each of them a fixed reminder text; any other type shows the
            // server's alarm_info.
            if ("last_30_days".equals(bean.next_alarm.alarm_type) || "last_10_days".equals(bean.next_alarm.alarm_type) || "last_1_days".equals(bean.next_alarm.alarm_type)) {
                time = "最近闹钟";
            }
            if ("last_30_days".equals(bean.next_alarm.alarm_type)) {
                viewHolder.setText(R.id.adapter_item_text, "上课前30天提醒");
            } else if ("last_10_days".equals(bean.next_alarm.alarm_type)) {
                viewHolder.setText(R.id.adapter_item_text, "上课前10天提醒");
            } else if ("last_1_days".equals(bean.next_alarm.alarm_type)) {
                viewHolder.setText(R.id.adapter_item_text, "上课前1天提醒");
            } else {
                viewHolder.setText(R.id.adapter_item_text, bean.next_alarm.alarm_info);
            }
            viewHolder.setText(R.id.adapter_item_timeline, time);
        } else {
            // Cleared explicitly so a recycled holder does not keep the previous course's alarm.
            viewHolder.setText(R.id.adapter_image, "");
            viewHolder.setText(R.id.adapter_item_text, "");
            viewHolder.setText(R.id.adapter_item_timeline, "");
        }
        LinearLayout remark = viewHolder.getView(R.id.adapter_item_desc);
        // With no remark, child 1 shows prompt text and child 0 is visible; once a remark exists,
        // child 1 shows it and child 0 is hidden.
        if (TextUtils.isEmpty(bean.remark)) {
            ((TextView) remark.getChildAt(1)).setText("添加班次等备注信息");
            remark.getChildAt(0).setVisibility(View.VISIBLE);
        } else {
            ((TextView) remark.getChildAt(1)).setText(bean.remark);
            remark.getChildAt(0).setVisibility(View.GONE);
        }
        remark.setOnClickListener(this);
        remark.setTag(bean);

        // Weekday labels in Monday-first order; a label not in this list sorts after every known
        // one.
        List<String> weekOrder = Arrays.asList("周一", "周二", "周三", "周四", "周五", "周六", "周日");
        List<BoxCourseBean.CourseDays> courses = new ArrayList<>();
        // Sorting and merging work on a copy, so the loop below can remove entries without
        // touching bean.days.
        courses.addAll(bean.days);
        Collections.sort(courses, (o1, o2) -> {
            int index1 = weekOrder.indexOf(o1.week_no);
            int index2 = weekOrder.indexOf(o2.week_no);
            if (index1 >= 0 && index2 >= 0 && index1 < index2) {
                return -1;
            } else if (index1 >= 0 && index2 >= 0 && index1 > index2) {
                return 1;
            } else if (index1 >= 0 && index2 >= 0 && index1 == index2) {
                return 1;
            } else if (index1 >= 0 && index2 < 0) {
                return -1;
            } else if (index1 < 0 && index2 >= 0) {
                return 1;
            }
            return 1;
        });
        LayoutInflater inflater = LayoutInflater.from(viewHolder.getItemView().getContext());
        LinearLayout recurrenceFrame = viewHolder.getView(R.id.adapter_item_time);
        // Old rows are removed first, because a recycled holder still holds the rows of its
        // previous course.
        recurrenceFrame.removeAllViews();
        // Days sharing the same course range are merged into one line
        while (courses.size() > 0) {
            // The first remaining day starts a line; the inner loop only advances i when nothing
            // was removed, since a removal shifts the next element into slot i. With sorted days
            // Mon(range A), Tue(B), Wed(A), the first line joins Mon and Wed and the second holds
            // Tue.
            BoxCourseBean.CourseDays source = courses.remove(0);
            StringBuilder builder = new StringBuilder();
            builder.append("每").append(source.week_no);
            for (int i = 0; i < courses.size(); ) {
                BoxCourseBean.CourseDays destination = courses.get(i);
                if (TextUtils.equals(source.course_range, destination.course_range)) {
                    destination = courses.remove(i);
                    builder.append("、").append(destination.week_no);
                } else {
                    i++;
                }
            }
            LinearLayout recurrenceItem = (LinearLayout) inflater.inflate(R.layout.activity_xst_course_detail_text, recurrenceFrame, false);
            ((TextView) recurrenceItem.getChildAt(0)).setText(builder.toString());
            ((TextView) recurrenceItem.getChildAt(1)).setText(source.course_range_group);
            recurrenceFrame.addView(recurrenceItem);
        }
        viewHolder.setText(R.id.adapter_item_line, bean.weeks_group);

        // The bottom spacer shows only on the adapter's last row.
        viewHolder.setVisible(R.id.box_bottom_space, position == adapter.getItemCount() - 1);

        View view = viewHolder.getView(R.id.box_item_active);
        view.setOnClickListener(this);
        view.setTag(bean);
    }

    private void bindFinishedView(MultiTypeViewHolder viewHolder, BoxCourseBean.CourseList bean, int position) {
        viewHolder.setText(R.id.box_finish_title, bean.name);
        viewHolder.setVisible(R.id.box_bottom_space, position == adapter.getItemCount() - 1);
        boolean sameYear = TextUtils.equals(bean.start_year, bean.end_year);
        // Equal years give start.3~end.8, otherwise start.9~end.2; with years Y and Y+1 the text
        // reads "Y.9~Y+1.2".
        viewHolder.setText(R.id.box_finish_summary, "上课学期：" + bean.start_year + (sameYear ? ".3" : ".9") + "~" + bean.end_year + (sameYear ? ".8" : ".2"));
        viewHolder.setTag(R.id.box_finish_recreate, bean);

        viewHolder.setOnClickListener(R.id.box_finish_recreate, view -> {
            BoxCourseBean.CourseList bean1 = (BoxCourseBean.CourseList) view.getTag();
            if (bean1 == null || activityRef == null || activityRef.get() == null) {
                return;
            }
            BaseMenuActivity activityHolder = activityRef.get();
            Intent intent1 = new Intent(activityHolder, CourseCreateActivity.class);
            // The course is converted by CourseBuilder.translate and passed to the create screen
            // as a JSON string under the "data" extra.
            intent1.putExtra("data", JSON.toJSONString(CourseBuilder.translate(bean1)));
            activityHolder.startActivity(intent1);
        });

        View view = viewHolder.getView(R.id.box_item_finish);
        view.setOnClickListener(this);
        view.setTag(bean);
    }


    private void saveRemark(BoxCourseBean.CourseList bean, String remark) {
        // The params are built with no HttpCycleContext, and the callback only carries a label, so
        // this view does nothing with the response.
        RequestParams params = ConstantApi.createRequestParams((HttpCycleContext) null);
        params.addFormDataPart("remark", remark);
        params.addFormDataPart("id", bean.id);
        HttpRequest.post(ConstantApi.UPDATE_COURSE_REMARK_URL, params, new ApiResponseCallback("课程备注(BoxItemCourseView)") {
        });
    }
}
