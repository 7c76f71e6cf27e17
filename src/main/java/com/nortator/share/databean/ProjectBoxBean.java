/*
 * Plain data holder for a list of subjects. Each subject has text fields, two int status values, a
 * last-item flag and a list of alarm times. Field names keep their underscore form, and @Keep
 * stops shrinking tools from removing or renaming these classes and members, so tools that map
 * fields by name still find them.
 */
package com.nortator.share.databean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 我的课题盒子：已加入的课题列表
 */
@Keep
public class ProjectBoxBean {

    /**
     * Stays null until it is set; nothing here creates an empty list.
     */
    private List<SubjectsBean> subjects;

    public List<SubjectsBean> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<SubjectsBean> subjects) {
        this.subjects = subjects;
    }

    @Keep
    public static class SubjectsBean {
        private String id;
        private String title;
        private String desc;
        /**
         * Times, places and deadlines are kept as raw strings, with no parsing or format check.
         */
        private String deadline;
        private String public_time;
        private String public_location;
        /**
         * Stored as given; no range is enforced.
         */
        private int now_status;
        /** 0 进行中, 1 已结束 */
        private int isGoing;
        private boolean theLast;
        /**
         * Null when it has not been set. Each entry holds one time string.
         */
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

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDeadline() {
            return deadline;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }

        public String getPublic_time() {
            return public_time;
        }

        public void setPublic_time(String public_time) {
            this.public_time = public_time;
        }

        public String getPublic_location() {
            return public_location;
        }

        public void setPublic_location(String public_location) {
            this.public_location = public_location;
        }

        public int getNow_status() {
            return now_status;
        }

        public void setNow_status(int now_status) {
            this.now_status = now_status;
        }

        public int getIsGoing() {
            return isGoing;
        }

        public void setIsGoing(int isGoing) {
            this.isGoing = isGoing;
        }

        public boolean isTheLast() {
            return theLast;
        }

        public void setTheLast(boolean theLast) {
            this.theLast = theLast;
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

            public String getAlarm_time() {
                return alarm_time;
            }

            public void setAlarm_time(String alarm_time) {
                this.alarm_time = alarm_time;
            }
        }
    }
}
