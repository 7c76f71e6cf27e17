/*
 * Holds one project's detail as flat fields plus two nested lists: avatar strings of joined people
 * and the project's alarms. Every accessor only reads or stores its field, so nothing here
 * validates values, fills defaults or keeps related fields such as the counts and lists in step.
 * @Keep stops code shrinking from removing or renaming these members, so anything that maps them
 * by name through reflection still finds them.
 */
package com.nortator.procalendar.databean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 课题详情. now_status counts the project's stages from 1, so alarm.get(now_status - 1) is the
 * current stage's alarm; joined_peoples holds avatar URLs of the people who joined.
 */
@Keep
public class ProjectDetailBean {

    private String id;
    private String title;
    private String detail;
    private String deadline;
    private String source;
    private String public_location;
    /**
     * Int fields are 0 until set, so a missing value and a real 0 look the same to callers.
     */
    private int subject_level;
    private int subject_status;
    /**
     * Used as a 1-based index into alarm. Any value from 1 to alarm.size() is valid. For example,
     * 3 selects alarm.get(2). A value of 0 or one above the list size makes that lookup throw.
     */
    private int now_status;
    private int is_joined;
    /**
     * Stored on its own; nothing here ties it to alarm.size().
     */
    private int alarm_num;
    private String author_id;
    private String author_avatar;
    private String author_nickname;
    private String publisher_avatar;
    private String publisher_nickname;
    /**
     * Kept apart from joined_peoples, so it can differ from that list's size, for example when
     * only some avatars are sent.
     */
    private int joined_peoples_count;
    /**
     * The setter keeps the reference it is given and the getter hands back that same object, so
     * changes made through either side show up in the bean.
     */
    private List<String> joined_peoples;
    /**
     * Null until set, so callers must check it before indexing with now_status.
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPublic_location() {
        return public_location;
    }

    public void setPublic_location(String public_location) {
        this.public_location = public_location;
    }

    public int getSubject_level() {
        return subject_level;
    }

    public void setSubject_level(int subject_level) {
        this.subject_level = subject_level;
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

    public int getIs_joined() {
        return is_joined;
    }

    public void setIs_joined(int is_joined) {
        this.is_joined = is_joined;
    }

    public int getAlarm_num() {
        return alarm_num;
    }

    public void setAlarm_num(int alarm_num) {
        this.alarm_num = alarm_num;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getAuthor_avatar() {
        return author_avatar;
    }

    public void setAuthor_avatar(String author_avatar) {
        this.author_avatar = author_avatar;
    }

    public String getAuthor_nickname() {
        return author_nickname;
    }

    public void setAuthor_nickname(String author_nickname) {
        this.author_nickname = author_nickname;
    }

    public String getPublisher_avatar() {
        return publisher_avatar;
    }

    public void setPublisher_avatar(String publisher_avatar) {
        this.publisher_avatar = publisher_avatar;
    }

    public String getPublisher_nickname() {
        return publisher_nickname;
    }

    public void setPublisher_nickname(String publisher_nickname) {
        this.publisher_nickname = publisher_nickname;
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

    public List<AlarmBean> getAlarm() {
        return alarm;
    }

    /**
     * Stores the caller's list itself; later edits to that list change what getAlarm returns.
     */
    public void setAlarm(List<AlarmBean> alarm) {
        this.alarm = alarm;
    }

    /**
     * One alarm of the project timeline; alarm_time reads as "yyyy.MM.dd HH:mm:ss".
     */
    @Keep
    public static class AlarmBean {

        /**
         * Each alarm carries its own id, separate from the project id above.
         */
        private String id;
        /**
         * The date part of this value matches TimeUtil's date pattern, which accepts '.' between
         * year, month and day, so it can be passed straight to TimeUtil.daysUntilDate.
         */
        private String alarm_time;
        private String alarm_title;
        /**
         * Int flag read as-is; 0 until the bean is filled.
         */
        private int is_subscribed;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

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

        public int getIs_subscribed() {
            return is_subscribed;
        }

        public void setIs_subscribed(int is_subscribed) {
            this.is_subscribed = is_subscribed;
        }
    }
}
