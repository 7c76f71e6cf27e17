/*
 * Holds the shared body of a schedule entry: a time string and a DataBean with an id, a title, the
 * current stage number and a list of stage alarms. Every field is a plain value with accessors and
 * no checks. @Keep on each class keeps the field and accessor names through shrinking, so they
 * still match the keys the entries are filled from.
 */
package com.nortator.xst.itemview.homepage;

import android.support.annotation.Keep;

import java.util.List;

/**
 * An item in "my schedule"; time is the deadline. The competition, conference and subject beans
 * share this body and stay distinct classes.
 */
@Keep
public class ScheduleItemBean {

    private String time;
    private DataBean data;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * now_status is the 1-based stage; alarm holds one entry per stage.
     */
    @Keep
    public static class DataBean {

        private String id;
        private String title;
        /**
         * Because now_status is an int, a missing value reads as 0, which is below the first
         * stage. For example, now_status 2 pairs with alarm.get(1).
         */
        private int now_status;
        private List<AlarmBean> alarm;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getNow_status() {
            return now_status;
        }

        public void setNow_status(int now_status) {
            this.now_status = now_status;
        }

        public List<AlarmBean> getAlarm() {
            return alarm;
        }

        public void setAlarm(List<AlarmBean> alarm) {
            this.alarm = alarm;
        }

        @Keep
        public static class AlarmBean {

            private String alarm_time;
            private String alarm_title;

            public String getAlarm_time() {
                return alarm_time;
            }

            public void setAlarm_time(String alarm_time) {
                this.alarm_time = alarm_time;
            }

            public String getAlarm_title() {
                return alarm_title;
            }

            public void setAlarm_title(String alarm_title) {
                this.alarm_title = alarm_title;
            }
        }
    }
}
