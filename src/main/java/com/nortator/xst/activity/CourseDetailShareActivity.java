/*
 * Shows one course's details on top of CourseDetailActivity, adding a project-box toolbar button,
 * a delete flow and a status-dependent options menu. loadData fetches the course by projectId,
 * stores the parsed CourseDetailBean in the shared courseDetail field, then calls
 * loadRecommendations to render it. Rendering covers the header, the weekdays grouped by time
 * range and by address, the remark and the alarm list. Reloads are also triggered by an OK result
 * for request code 100 and by InviteFriendsEvent. The EventBus registration in onCreate is paired
 * with unregistering in onDestroy, which also clears pending handler callbacks.
 */
package com.nortator.xst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.dialog.BottomMoreOptionsDialog;
import com.nortator.procalendar.dialog.CancelJoinedProDialog;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.MyProjectBoxActivity;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.databean.BoxCourseBean;
import com.nortator.xst.databean.CourseDetailBean;
import com.nortator.xst.minebox.InviteFriendsEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CourseDetailShareActivity extends CourseDetailActivity {

    /**
     * Runs the delayed reload after an activity result; its queue is emptied in onDestroy so no
     * reload fires after destruction.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectBoxButton.setVisibility(View.VISIBLE);
        titleView.setText("课程详情");
        // Registration lets onCourseUpdate receive InviteFriendsEvent until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK reloads, after a 600 ms delay, showing the
        // pull-to-refresh spinner instead of the skeleton.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            handler.postDelayed(() -> {
                refreshLayout.setRefreshing(true);
                loadData(false);
            }, 600);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_xst_course_detail, container, false);
    }

    /**
     * Renders courseDetail into the views and needs courseDetail, its days list and its alarms
     * list to be non-null. It is called from loadData's success branch right after courseDetail is
     * replaced.
     */
    void loadRecommendations() {
        topTextView.setText(courseDetail.name);
        String start = courseDetail.start_date;
        // Keeps only the first 7 characters of each date, so a yyyy-MM-dd value becomes yyyy-MM.
        if (start != null && start.length() > 7) {
            start = start.substring(0, 7);
        }
        String end = courseDetail.end_date;
        if (end != null && end.length() > 7) {
            end = end.substring(0, 7);
        }
        String centerText = "";
        // The department, when present, is placed before the range with a separating space.
        if (!TextUtils.isEmpty(courseDetail.department)) {
            centerText = courseDetail.department + " ";
        }
        centerText += start + "-" + end;
        centerTextView.setText(centerText);
        // The label is shown only when status is exactly "1".
        findViewById(R.id.course_detail_label).setVisibility("1".equals(courseDetail.status) ? View.VISIBLE : View.GONE);
        ((TextView) timeLayout.getChildAt(1)).setText(courseDetail.weeks_group);
        // Index 0 to 6 gives Monday to Sunday. The comparator sorts known weekdays by this index
        // and places unrecognised week_no values after the known ones.
        List<String> weekOrder = Arrays.asList("周一", "周二", "周三", "周四", "周五", "周六", "周日");
        // Works on a copy because the grouping loop below removes entries, which must not change
        // courseDetail.days.
        List<BoxCourseBean.CourseDays> courseDaysList = new ArrayList<>();
        courseDaysList.addAll(courseDetail.days);
        Collections.sort(courseDaysList, (o1, o2) -> {
            int i1 = weekOrder.indexOf(o1.week_no);
            int i2 = weekOrder.indexOf(o2.week_no);
            if (i1 >= 0 && i2 >= 0 && i1 < i2) {
                return -1;
            } else if (i1 >= 0 && i2 >= 0 && i1 > i2) {
                return 1;
            } else if (i1 >= 0 && i2 >= 0 && i1 == i2) {
                return 1;
            } else if (i1 >= 0 && i2 < 0) {
                return -1;
            } else if (i1 < 0 && i2 >= 0) {
                return 1;
            }
            return 1;
        });
        LayoutInflater inflater = getLayoutInflater();
        detailLayout.removeAllViews();
        // Each pass takes the first remaining day and removes every later day with the same
        // course_range, appending its weekday. i only advances when nothing is removed, because a
        // removal shifts the next entry into slot i. For example, Mon 8-10, Tue 14-16 and Wed 8-10
        // give a row "每周一、周三" and a row "每周二". Matching uses course_range, but the time shown is
        // the first entry's course_range_group.
        while (courseDaysList.size() > 0) {
            BoxCourseBean.CourseDays courseDays = courseDaysList.remove(0);
            StringBuilder builder = new StringBuilder();
            StringBuilder timeBuilder = new StringBuilder().append(courseDays.course_range_group);
            builder.append("每").append(courseDays.week_no);
            int i = 0;
            while (i < courseDaysList.size()) {
                BoxCourseBean.CourseDays courseDays2 = courseDaysList.get(i);
                if (TextUtils.equals(courseDays.course_range, courseDays2.course_range)) {
                    BoxCourseBean.CourseDays remove = courseDaysList.remove(i);
                    builder.append("、");
                    builder.append(remove.week_no);
                } else {
                    i++;
                }
            }
            // One row per group: child 0 holds the weekdays and child 1 the time text.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_xst_course_detail_text, detailLayout, false);
            ((TextView) layout.getChildAt(0)).setText(builder.toString());
            ((TextView) layout.getChildAt(1)).setText(timeBuilder.toString());
            detailLayout.addView(layout);
        }
        // The first pass emptied the list, so a fresh sorted copy is built for grouping by
        // address.
        courseDaysList = new ArrayList<>();
        courseDaysList.addAll(courseDetail.days);
        Collections.sort(courseDaysList, (o1, o2) -> {
            int i1 = weekOrder.indexOf(o1.week_no);
            int i2 = weekOrder.indexOf(o2.week_no);
            if (i1 >= 0 && i2 >= 0 && i1 < i2) {
                return -1;
            } else if (i1 >= 0 && i2 >= 0 && i1 > i2) {
                return 1;
            } else if (i1 >= 0 && i2 >= 0 && i1 == i2) {
                return 1;
            } else if (i1 >= 0 && i2 < 0) {
                return -1;
            } else if (i1 < 0 && i2 >= 0) {
                return 1;
            }
            return 1;
        });
        descLayout.removeAllViews();
        // Same grouping as above but keyed on address. TextUtils.equals treats null and "" as
        // different, so both can produce separate rows that each read 未设置地点.
        while (courseDaysList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            StringBuilder addressBuilder = new StringBuilder();
            BoxCourseBean.CourseDays courseDays = courseDaysList.remove(0);
            if (addressBuilder.length() > 0) {
                addressBuilder.append("\n");
            }
            if (builder.length() > 0) {
                builder.append("\n");
            }
            addressBuilder.append(TextUtils.isEmpty(courseDays.address) ? "未设置地点" : courseDays.address);
            builder.append("每").append(courseDays.week_no);
            int i = 0;
            while (i < courseDaysList.size()) {
                BoxCourseBean.CourseDays courseDays2 = courseDaysList.get(i);
                if (TextUtils.equals(courseDays.address, courseDays2.address)) {
                    BoxCourseBean.CourseDays remove = courseDaysList.remove(i);
                    builder.append("、");
                    builder.append(remove.week_no);
                } else {
                    i++;
                }
            }
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_xst_course_detail_text, detailLayout, false);
            ((TextView) layout.getChildAt(0)).setText(builder.toString());
            ((TextView) layout.getChildAt(1)).setText(addressBuilder.toString());
            descLayout.addView(layout);
        }
        lineTextView.setText("备注：" + courseDetail.remark);
        // page holds alarm_status, a 1-based index into alarms; 0 or a value beyond the list size
        // leaves alarmDate null and skips the alarm display.
        page = courseDetail.alarm_status;
        // 解析提醒
        String alarmDate = page > 0 && page <= courseDetail.alarms.size() ? courseDetail.alarms.get(page - 1).getAlarm_time() : null;
        if (!TextUtils.isEmpty(alarmDate)) {
            // alarm_time is split at the space into date and time. The time is cut at its last
            // colon, so "08:30:00" shows as "08:30"; a value with no time part throws and is
            // caught.
            String[] times = alarmDate.split(" ");
            alarmDateView.setText(times[0]);
            try {
                alarmTimeView.setText(times[1].substring(0, times[1].lastIndexOf(':')));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // is_subscribed equal to 1 turns the alarm switch on.
            setAlarmState(courseDetail.alarms.get(page - 1).getIs_subscribed() == 1);
        }
        alarmCountView.setText(String.format(getResources().getString(R.string.project_detail_alarm_num), CharUtils.formatNumber(courseDetail.alarms.size() + "")));
        // Adapter positions are 0-based, hence alarm_status - 1; an alarm_status of 0 passes -1.
        alarmAdapter.setSelectedPosition(courseDetail.alarm_status - 1);
        alarmAdapter.setRecentPosition(courseDetail.alarm_status - 1);
        alarmAdapter.setItems(courseDetail.alarms);
        // Scrolls to the current alarm 500 ms after setItems, and only when alarm_status is
        // positive.
        recyclerView.postDelayed(() -> {
            if (courseDetail.alarm_status > 0) recyclerView.smoothScrollToPosition(courseDetail.alarm_status - 1);
        }, 500);
    }


    /**
     * With no courseDetail loaded, only feedback is offered. A status of "1" offers 套用模板 in place
     * of 编辑课程, and both carry the same edit_course action.
     */
    @Override
    public void showMenuPopup(View anchor, boolean deletable, boolean canCreateMeeting) {
        List<BottomMoreOptionsDialog.ItemOption> itemOptions = new ArrayList<>();
        if (courseDetail == null) {
            itemOptions.add(new BottomMoreOptionsDialog.ItemOption()
                    .setText("建议反馈")
                    .setIconRes(R.drawable.icon_detail_feedback)
                    .setAction("feedback"));
        } else {
            if ("1".equals(courseDetail.status)) {
                itemOptions.add(new BottomMoreOptionsDialog.ItemOption()
                        .setText("套用模板")
                        .setIconRes(R.drawable.ic_course_detail_template)
                        .setAction("edit_course"));
                itemOptions.add(new BottomMoreOptionsDialog.ItemOption()
                        .setText("删除课程")
                        .setIconRes(R.drawable.icon_detail_info_cancel_collect)
                        .setAction("delete_course"));

                itemOptions.add(new BottomMoreOptionsDialog.ItemOption()
                        .setText("建议反馈")
                        .setIconRes(R.drawable.icon_detail_feedback)
                        .setAction("feedback"));
            } else {
                itemOptions.add(new BottomMoreOptionsDialog.ItemOption()
                        .setText("编辑课程")
                        .setIconRes(R.drawable.icon_detail_edit)
                        .setAction("edit_course"));
                itemOptions.add(new BottomMoreOptionsDialog.ItemOption()
                        .setText("删除课程")
                        .setIconRes(R.drawable.icon_detail_info_cancel_collect)
                        .setAction("delete_course"));
                itemOptions.add(new BottomMoreOptionsDialog.ItemOption()
                        .setText("建议反馈")
                        .setIconRes(R.drawable.icon_detail_feedback)
                        .setAction("feedback"));
            }
        }

        BottomMoreOptionsDialog optionsDialog = new BottomMoreOptionsDialog();
        optionsDialog.setTopFlags(false, false);
        optionsDialog.setOptions(itemOptions);
        optionsDialog.setItemListener(new PerformItemListener<String>() {

            @Override
            public void onItem(int flag, String object) {
                // Only flag -20000 is acted on; the string is then routed by showBindPhoneTip
                // against the action strings set above.
                if (flag == -20000) {
                    showBindPhoneTip(object);
                }
            }
        });

        showDialog(optionsDialog);
    }

    /**
     * Routes a menu action: edit_course to refreshBindInfo, delete_course to the confirmation
     * dialog in initData, and feedback to openTopicDiscuss. Any other tag does nothing.
     */
    private void showBindPhoneTip(String tag) {
        switch (tag) {
            case "edit_course":
                refreshBindInfo();
                break;
            case "delete_course":
                initData();
                break;
            case "feedback":
                openTopicDiscuss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed reload posted from onActivityResult.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The project-box button needs login first and then checkBindPhone, both with the same
        // tag. The early return keeps this click away from the superclass handler.
        if (R.id.toolbar_project_box == vid) {
            if (!MemberManager.getInstance().requireLogin(this, "enter_mine_box")) {
                return;
            }
            if (checkBindPhone("enter_mine_box")) {
                Intent intent = new Intent(this, MyProjectBoxActivity.class);
                startActivity(intent);
            }
            return;
        }
        super.onClick(v);
    }

    /**
     * Here initData shows a delete confirmation rather than loading data. Flag -20000 starts
     * deleteCourse, and the dialog is dismissed on every result.
     */
    @Override
    void initData() {
        CancelJoinedProDialog dialog = new CancelJoinedProDialog();
        dialog.setTitleAndDetail(R.string.course_delete_title, R.string.course_delete_description);
        dialog.setResultListener(flag -> {
            if (flag == -20000) {
                deleteCourse();
            }
            dismissDialog();
        });
        showDialog(dialog);
    }

    /**
     * Posts the course id to the delete endpoint; on a success response it shows a toast and
     * closes the activity.
     */
    private void deleteCourse() {
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("id", courseDetail.id);
        ApiResponseCallback callback = new ApiResponseCallback("删除课程") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    showToast("删除成功");
                    finish();
                }
            }
        };
        HttpRequest.post(ConstantApi.DELETE_COURSE_URL, params, callback);
    }

    @Override
    public void loadData(boolean showLoading) {
        // showLoading false shows the refresh spinner and true shows the skeleton; both callbacks
        // hide the skeleton only when it was shown.
        if (!showLoading) {
            refreshLayout.setRefreshing(true);
        } else {
            showSkeleton();
        }
        RequestParams params = ConstantApi.createRequestParams(this);
        ConstantApi.withCacheControl(params, 36000);
        params.addFormDataPart("course_id", projectId);
        ApiResponseCallback callback = new ApiResponseCallback("会议详情") {
            @Override
            public void handleJson(JSONObject json) {
                if (showLoading) hideSkeleton();
                // Both callbacks reset firstLoadDone and stop the spinner before touching any
                // other view.
                firstLoadDone = false;
                refreshLayout.setRefreshing(false);
                if (ConstantApi.isSuccess(json)) {
                    scrollView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    JSONObject data = json.getJSONObject("data");
                    // courseDetail must be replaced before the alarm switch calls and
                    // loadRecommendations, since all of them read it.
                    courseDetail = JSON.toJavaObject(data, CourseDetailBean.class);
                    showAlarmSwitch();
                    refreshAlarmSwitch(courseDetail.alarm_status);
                    loadRecommendations();
                } else {
                    // A non-success response hides the content and button container, shows the
                    // empty layout and toasts the server's message.
                    scrollView.setVisibility(View.GONE);
                    findViewById(R.id.button_container).setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    showIconToast(json.getString("message"), R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
                if (showLoading) hideSkeleton();
                firstLoadDone = false;
                refreshLayout.setRefreshing(false);
                // A network failure shows the empty layout with a generic failure toast.
                scrollView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
            }
        };
        HttpRequest.get(ConstantApi.COURSE_DETAIL_URL, params, callback);
    }

    @Subscribe
    public void onCourseUpdate(InviteFriendsEvent event) {
        loadData(false);
    }
}
