/*
 * Fills one home-screen schedule row for four kinds of item: competition, conference, project and
 * course. Each bind method sets the title and a two-character vertical type label, then gets a day
 * count from TimeUtil.daysUntilDate. It passes that count to showCountdown or showTodayDeadline,
 * which write the date, caption and coloured description. Apart from the title and description,
 * every view is found by a gateway_schedule_* tag, so the row layout must carry those tags. The
 * three non-course binds always end in showNearestAlarm, while the course bind calls it only while
 * the date is still ahead.
 */
package com.nortator.xst.itemview;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.baselib.utils.TextStyleUtils;
import com.nortator.procalendar.util.TimeUtil;
import com.nortator.xst.R;
import com.nortator.xst.databean.BoxCourseBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Has no fields; everything a bind writes goes into the passed item view, so one instance can
 * serve every row.
 */
public class HomeScheduleViewHelper {


    public void bindCompetitionItem(View itemView, String title, String deadline, String alarmTime) {

        // Used by showNearestAlarm to parse both the deadline and the alarm time, so both strings
        // must use this dotted form with seconds.
        String SIMPLE_TIME_PATTERN = "yyyy.MM.dd HH:mm:ss";

        // 主标题
        TextView text = itemView.findViewById(R.id.adapter_item_title);
        text.setText(title);

        // 左侧类型标签
        TextView view = itemView.findViewWithTag("gateway_schedule_label");
        view.setBackgroundResource(R.drawable.shape_box_competition_tag);
        view.setText("竞\n赛");

        // A count above zero takes the countdown branch; zero or any negative count takes the
        // same-day branch, so a passed deadline also gets the same-day wording.
        int totalDays = TimeUtil.daysUntilDate(deadline);

        if (totalDays > 0) {
            // 距离截止时间大于0天
            showCountdown(itemView,
                    totalDays,
                    "距离竞赛报名截止", Color.parseColor("#FFFF6E63"));
        } else {
            // 当天就是截止日
            showTodayDeadline(itemView, totalDays,
                    "今日报名截止", Color.parseColor("#FFFF6E63"));

            // showTodayDeadline has just put the date into this view, so this call must come after
            // it for the reminder text to win.
            TextView cools = itemView.findViewWithTag("gateway_schedule_cools");
            cools.setText("提醒您别错过了");
        }

        ImageView warning = itemView.findViewWithTag("gateway_schedule_warning");
        // The warning icon is visible exactly when the count is zero or less, matching the
        // same-day branch above.
        warning.setVisibility(totalDays > 0 ? View.GONE : View.VISIBLE);

        // Runs in both branches, so the alarm line is shown even on the deadline day.
        showNearestAlarm(itemView, deadline, alarmTime, SIMPLE_TIME_PATTERN);
    }


    /**
     * Same flow as the competition bind with the conference label and orange highlight; here the
     * date marks when the meeting starts rather than a sign-up deadline.
     */
    public void bindConferenceItem(View itemView, String title, String deadline, String alarmTime) {

        String SIMPLE_TIME_PATTERN = "yyyy.MM.dd HH:mm:ss";

        // 主标题
        TextView text = itemView.findViewById(R.id.adapter_item_title);
        text.setText(title);

        // 左侧类型标签
        TextView view = itemView.findViewWithTag("gateway_schedule_label");
        view.setBackgroundResource(R.drawable.shape_box_conference_tag);
        view.setText("会\n议");


        int totalDays = TimeUtil.daysUntilDate(deadline);

        if (totalDays > 0) {
            // 距离截止时间大于0天
            showCountdown(itemView,
                    totalDays,
                    "距离会议开始", Color.parseColor("#FFFC7928"));
        } else {
            // 当天就是截止日
            showTodayDeadline(itemView, totalDays,
                    "今日会议开始", Color.parseColor("#FFFC7928"));

            TextView cools = itemView.findViewWithTag("gateway_schedule_cools");
            cools.setText("提醒您别错过了");
        }


        ImageView warning = itemView.findViewWithTag("gateway_schedule_warning");
        warning.setVisibility(totalDays > 0 ? View.GONE : View.VISIBLE);

        showNearestAlarm(itemView, deadline, alarmTime, SIMPLE_TIME_PATTERN);
    }


    /**
     * Same flow as the competition bind, with the project tag drawable and a blue highlight.
     */
    public void bindProjectItem(View itemView, String title, String deadline, String alarmTime) {

        String SIMPLE_TIME_PATTERN = "yyyy.MM.dd HH:mm:ss";

        TextView text = itemView.findViewById(R.id.adapter_item_title);
        text.setText(title);
        // 左侧类型标签
        TextView view = itemView.findViewWithTag("gateway_schedule_label");
        view.setBackgroundResource(R.drawable.shape_box_project_tag);
        view.setText("课\n题");

        int totalDays = TimeUtil.daysUntilDate(deadline);

        if (totalDays > 0) {
            // 距离截止时间大于0天
            showCountdown(itemView,
                    totalDays,
                    "距离课题申报截止", Color.parseColor("#FF1F8EFA"));
        } else {
            // 当天就是截止日
            showTodayDeadline(itemView, totalDays,
                    "今日申报截止", Color.parseColor("#FF1F8EFA"));

            TextView cools = itemView.findViewWithTag("gateway_schedule_cools");
            cools.setText("提醒您别错过了");
        }

        ImageView warning = itemView.findViewWithTag("gateway_schedule_warning");
        warning.setVisibility(totalDays > 0 ? View.GONE : View.VISIBLE);

        showNearestAlarm(itemView, deadline, alarmTime, SIMPLE_TIME_PATTERN);
    }


    /**
     * Differs from the other binds: the alarm comes from nearestCourse, which must be non-null on
     * both branches, and the alarm line is only built while the class date is still ahead.
     */
    public void bindCourseItem(View itemView, String title, String deadline, BoxCourseBean.CourseAlarmTime nearestCourse) {
        // 主标题
        TextView text = itemView.findViewById(R.id.adapter_item_title);
        text.setText(title);

        // 左侧类型标签
        TextView view = itemView.findViewWithTag("gateway_schedule_label");
        view.setBackgroundResource(R.drawable.shape_box_course_tag);
        view.setText("课\n程");

        int totalDays = TimeUtil.daysUntilDate(deadline);

        if (totalDays > 0) {
            // 距离上课时间大于0天
            showCountdown(itemView,
                    totalDays,
                    "距离最近上课", Color.parseColor("#FF00B38A"));

            // Course times use a dashed date pattern, so the deadline and alarm_time passed here
            // must both be in that form.
            showNearestAlarm(itemView, deadline, nearestCourse.alarm_time, "yyyy-MM-dd HH:mm:ss");
        } else {
            // 当天就是截止日
            showTodayDeadline(itemView, totalDays,
                    "今日上课", Color.parseColor("#FF00B38A"));

            // On the class day the normal line shows the course's own alarm_info text instead of a
            // computed alarm line.
            TextView normal = itemView.findViewWithTag("gateway_schedule_normal");
            normal.setText(nearestCourse.alarm_info);

            TextView cools = itemView.findViewWithTag("gateway_schedule_cools");
            cools.setText("提醒您别忘记");
        }

        ImageView warning = itemView.findViewWithTag("gateway_schedule_warning");
        warning.setVisibility(totalDays > 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Writes today plus totalDays as month and day into the deadline view, the caption into cools,
     * and a coloured countdown into adapter_item_desc; for example, totalDays 3 gives "还有3天" in
     * highlightColor.
     */
    private void showCountdown(View itemView, int totalDays, String filledName, int highlightColor) {
        // 日期
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.add on DAY_OF_YEAR carries across month and year ends, so a count that passes
        // the end of the year still yields the right date.
        calendar.add(Calendar.DAY_OF_YEAR, totalDays);

        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.getDefault());

        String countdown = String.format(Locale.getDefault(), "还有%d天", totalDays);

        TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
        builder.append(countdown, highlightColor);

        TextView schedule = itemView.findViewWithTag("gateway_schedule_deadline");
        schedule.setText(sdf.format(calendar.getTime()));

        TextView cools = itemView.findViewWithTag("gateway_schedule_cools");
        cools.setText(filledName);

        TextView desc = itemView.findViewById(R.id.adapter_item_desc);
        desc.setText(builder.build());
    }

    /**
     * Uses the same date arithmetic as showCountdown, so a count of 0 shows today and a negative
     * count shows a past date. The coloured description holds filledName itself, and cools gets
     * the date, which every caller then overwrites.
     */
    private void showTodayDeadline(View itemView, int totalDays, String filledName, int highlightColor) {
        // 日期
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.add(Calendar.DAY_OF_YEAR, totalDays);

        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.getDefault());

        String countdown = filledName;

        TextStyleUtils.ColorBuilder builder = new TextStyleUtils.ColorBuilder();
        builder.append(countdown, highlightColor);

        TextView schedule = itemView.findViewWithTag("gateway_schedule_deadline");
        schedule.setText(sdf.format(calendar.getTime()));

        TextView cols = itemView.findViewWithTag("gateway_schedule_cools");
        cols.setText(sdf.format(calendar.getTime()));

        TextView desc = itemView.findViewById(R.id.adapter_item_desc);
        desc.setText(builder.build());
    }


    /**
     * Counts the days between deadline and alarmTime with the caller's pattern and shows the date
     * half of alarmTime; for example, a gap of 2 days gives "最近闹钟：<date part>（提前2天提醒）".
     */
    private void showNearestAlarm(View itemView, String deadline, String alarmTime, String simpleTimePattern) {
        // 最近闹钟
        long daysBetween = TimeUtil.daysBetween(deadline, alarmTime, simpleTimePattern);
        String alarm = String.valueOf(daysBetween);
        // Takes the text before the first space; an alarmTime with no space is used whole.
        String day = alarmTime.split(" ")[0];

        TextView normal = itemView.findViewWithTag("gateway_schedule_normal");
        normal.setText(String.format("最近闹钟：%1$s（提前%2$s天提醒）", day, alarm));
    }

}
