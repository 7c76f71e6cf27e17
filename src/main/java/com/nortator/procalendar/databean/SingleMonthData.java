/*
 * Holds one month's data as a plain bean: four counters plus a list of subjects, each subject
 * carrying its own alarms and joined people. None of the types has logic; each field is reached
 * through a getter and setter named after the snake_case field, so a property-based mapper can
 * fill them by name. The @Keep marks on the outer class and on both nested classes keep these
 * names from being stripped or renamed by code shrinking, so name-based mapping still matches in a
 * shrunk build. Nothing here checks or links values, so callers own any agreement between counts
 * and lists.
 */
package com.nortator.procalendar.databean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class SingleMonthData {

    private int all_notice_count;
    private int user_subject_count;
    /**
     * Separate from the SubjectsBean field of the same name; setting one never touches the other.
     */
    private int is_activated;
    private int current_month_count;
    /**
     * Null until setSubjects is called, since there is no initializer; getSubjects hands back this
     * same list object, so changes made through it show up here.
     */
    private List<SubjectsBean> subjects;

    public int getAll_notice_count() {
        return all_notice_count;
    }

    public void setAll_notice_count(int all_notice_count) {
        this.all_notice_count = all_notice_count;
    }

    public int getIs_activated() {
        return is_activated;
    }

    public void setIs_activated(int is_activated) {
        this.is_activated = is_activated;
    }

    public int getUser_subject_count() {
        return user_subject_count;
    }

    public int getCurrent_month_count() {
        return current_month_count;
    }

    public void setCurrent_month_count(int current_month_count) {
        this.current_month_count = current_month_count;
    }

    public void setUser_subject_count(int user_subject_count) {
        this.user_subject_count = user_subject_count;
    }

    public List<SubjectsBean> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<SubjectsBean> subjects) {
        this.subjects = subjects;
    }

    /**
     * One subject entry. Its flags are typed unevenly: is_end and is_draft are Strings while
     * is_removed, is_activated, now_status and subject_status are ints, so a caller compares each
     * with the matching type, and an unset String flag is null rather than 0.
     */
    @Keep
    public static class SubjectsBean {

        private String id;
        private String title;
        private String begin_time;
        private String deadline;
        private String is_end;
        private String summary;
        private String detail;
        private String desc;
        private String created;
        private String updated;
        private String is_draft;
        private int is_removed;
        private String removed;
        private String sub_level;
        private String logo;
        /**
         * Stored apart from the alarm list; no code here keeps it equal to alarm.size(), so the
         * two can disagree.
         */
        private int alarm_num;
        private int now_status;
        /**
         * Null until set, like the other list fields; getAlarm returns the stored list itself, not
         * a copy.
         */
        private List<AlarmBean> alarm;
        private List<String> joined_peoples;
        /**
         * Kept separately from joined_peoples, so the count may differ from that list's size; read
         * whichever one the caller actually needs.
         */
        private int joined_peoples_count;
        private String public_time;
        private String public_location;
        private int subject_status;
        private int is_activated;

        public int getIs_activated() {
            return is_activated;
        }

        public void setIs_activated(int is_activated) {
            this.is_activated = is_activated;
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

        public String getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(String begin_time) {
            this.begin_time = begin_time;
        }

        public String getDeadline() {
            return deadline;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }

        public String getIs_end() {
            return is_end;
        }

        public void setIs_end(String is_end) {
            this.is_end = is_end;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getUpdated() {
            return updated;
        }

        public void setUpdated(String updated) {
            this.updated = updated;
        }

        public String getIs_draft() {
            return is_draft;
        }

        public void setIs_draft(String is_draft) {
            this.is_draft = is_draft;
        }

        public int getIs_removed() {
            return is_removed;
        }

        public void setIs_removed(int is_removed) {
            this.is_removed = is_removed;
        }

        public String getRemoved() {
            return removed;
        }

        public void setRemoved(String removed) {
            this.removed = removed;
        }

        public String getSub_level() {
            return sub_level;
        }

        public void setSub_level(String sub_level) {
            this.sub_level = sub_level;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public int getAlarm_num() {
            return alarm_num;
        }

        public void setAlarm_num(int alarm_num) {
            this.alarm_num = alarm_num;
        }

        public int getJoined_peoples_count() {
            return joined_peoples_count;
        }

        public void setJoined_peoples_count(int joined_peoples_count) {
            this.joined_peoples_count = joined_peoples_count;
        }

        public int getSubject_status() {
            return subject_status;
        }

        public void setSubject_status(int subject_status) {
            this.subject_status = subject_status;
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

        public List<String> getJoined_peoples() {
            return joined_peoples;
        }

        public void setJoined_peoples(List<String> joined_peoples) {
            this.joined_peoples = joined_peoples;
        }

        /**
         * A single alarm reminder: time and title are both kept as Strings, with no parsing or
         * format check here.
         */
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
