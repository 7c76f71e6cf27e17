/*
 * Data holder for a list of subjects together with an activation flag and a total notice count.
 * The outer object carries the two int counters and the list, and each SubjectsBean entry carries
 * its own fields, almost all of them strings, plus a joined-people count and list. Nothing here
 * derives one value from another or checks them, so callers read each field exactly as stored.
 */
package com.nortator.procalendar.databean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class ProjectHallBean {


    /**
     * Kept as an int rather than a boolean, and nothing here limits which values it may hold.
     */
    private int is_activated;
    /**
     * A total stored on its own, not computed from the subjects list, so the two can differ.
     */
    private int all_notice_count;
    /**
     * Null until set; getSubjects returns this same list reference, so changes made through it
     * show up here.
     */
    private List<SubjectsBean> subjects;


    public int getIs_activated() {
        return is_activated;
    }

    public void setIs_activated(int is_activated) {
        this.is_activated = is_activated;
    }


    public int getAll_notice_count() {
        return all_notice_count;
    }

    public void setAll_notice_count(int all_notice_count) {
        this.all_notice_count = all_notice_count;
    }

    public List<SubjectsBean> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<SubjectsBean> subjects) {
        this.subjects = subjects;
    }

    @Keep
    public static class SubjectsBean {

        /**
         * Every field up to joined_peoples_count is a String, so an unset one stays null and
         * callers do any parsing themselves.
         */
        private String subject_level;
        private String id;
        private String title;
        /**
         * begin_time, deadline, created, updated and public_time are held as text, unlike the long
         * end_time used in MyCodeBean.
         */
        private String begin_time;
        private String deadline;
        /**
         * is_end, is_draft, is_removed and is_closed hold flags as text, so testing one means
         * comparing strings rather than reading a boolean.
         */
        private String is_end;
        private String summary;
        private String detail;
        private String desc;
        private String created;
        private String updated;
        private String is_draft;
        private String is_removed;
        /**
         * removed is a separate string from the is_removed flag, and the two are set
         * independently.
         */
        private String removed;
        private String sub_level;
        private String logo;
        private String public_time;
        private String public_location;
        private String province;
        private String is_closed;
        /**
         * This count is kept next to the joined_peoples list but set separately, so it may not
         * match that list's size.
         */
        private int joined_peoples_count;
        /**
         * Null until set, and no copy is made on get or set, so the caller and this entry share
         * one list.
         */
        private List<String> joined_peoples;

        public String getSubject_level() {
            return subject_level;
        }

        public void setSubject_level(String subject_level) {
            this.subject_level = subject_level;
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

        public String getIs_removed() {
            return is_removed;
        }

        public void setIs_removed(String is_removed) {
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

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getIs_closed() {
            return is_closed;
        }

        public void setIs_closed(String is_closed) {
            this.is_closed = is_closed;
        }

        public int getJoined_peoples_count() {
            return joined_peoples_count;
        }

        public void setJoined_peoples_count(int joined_peoples_count) {
            this.joined_peoples_count = joined_peoples_count;
        }

        public List<String> getJoined_peoples() {
            return joined_peoples;
        }

        public void setJoined_peoples(List<String> joined_peoples) {
            this.joined_peoples = joined_peoples;
        }
    }
}
