/*
 * Public-field data holder for a course list: each course carries its term and week strings, a
 * list of day and room slots, and an optional next alarm. It is plain data with no parceling or
 * behaviour, and it refers to a CorrectInfo type from Member.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

import com.nortator.share.member.Member;

import java.util.List;

@Keep
public class BoxCourseBean {
    public Member.CorrectInfo correct_info;
    public List<CourseList> course_lists;

    @Keep
    public static class CourseList {
        public String id;
        public String name;
        public String department;
        public String start_date;
        public String start_year;
        public String end_year;
        public String weeks;
        public String weeks_group;
        public String remark;
        public int isGoing;
        /**
         * Starts false on every new CourseList unless something assigns it.
         */
        public boolean theLast = false;
        public List<CourseDays> days;
        public CourseAlarmTime next_alarm;
    }

    @Keep
    public static class CourseDays {
        /**
         * All slot fields are raw strings, including week_no; no parsing or validation happens
         * here.
         */
        public String week_no;
        public String course_range;
        public String course_range_group;
        public String address;
    }

    @Keep
    public static class CourseAlarmTime {
        public String alarm_time;
        public String alarm_title;
        public String alarm_type;
        public String alarm_info; //提醒提示信息
    }
}
