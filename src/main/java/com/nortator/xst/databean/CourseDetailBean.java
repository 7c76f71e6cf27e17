/*
 * Public-field holder for a single course's full details. It reuses BoxCourseBean.CourseDays for
 * its time slots and ConferenceDetailBean's AlarmBean for its alarm list and next alarm.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class CourseDetailBean {
    public String id;
    public String name;
    public String department;
    public String start_date;
    public String end_date;
    public String start_year;
    public String end_year;
    public String weeks;
    public String weeks_group;
    public String remark;
    /**
     * status is a String, while alarm_status is an int.
     */
    public String status;
    public int alarm_status;
    public List<BoxCourseBean.CourseDays> days;
    public List<ConferenceDetailBean.AlarmBean> alarms;
    public ConferenceDetailBean.AlarmBean next_alarm;
}
