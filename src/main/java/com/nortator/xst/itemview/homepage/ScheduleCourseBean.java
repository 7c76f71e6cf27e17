/*
 * Holds one course entry as public fields with no accessors: a time string, plus data with the
 * course id, its name, and the time and text of its next alarm. Any nested object can be null when
 * it is absent.
 */
package com.nortator.xst.itemview.homepage;

import android.support.annotation.Keep;

/**
 * A course in "my schedule"; read through its fields.
 */
@Keep
public class ScheduleCourseBean {

    public String time;
    public DataBean data;

    @Keep
    public static class DataBean {

        public String id;
        public String name;
        public NextAlarmBean next_alarm;
    }

    @Keep
    public static class NextAlarmBean {

        public String alarm_time;
        public String alarm_info;
    }
}
