/*
 * Holds one competition's detail as plain fields, each with a getter and setter: title, source,
 * publish link, deadline, author, status codes, the join flag, the alarm count, joined people and
 * a list of alarms. @Keep keeps the classes and their members from being removed or renamed by
 * code shrinking, so the snake_case names survive as written. The nested AlarmBean is one timeline
 * entry. Nothing validates or converts values, so unset strings and lists stay null and unset ints
 * stay 0.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Competition detail; competition_status 0/1 is open, 2 is closed, now_status is the 1-based stage.
 */
@Keep
public class CompetitionDetailBean {

    private String id;
    private String title;
    private String source;
    private String publish_url;
    /**
     * Kept as the string received; nothing here parses or compares deadlines.
     */
    private String dead_time;
    private String author_id;
    private String author_nickname;
    private String author_avatar;
    /**
     * Status codes stay raw ints, and no code here checks them against the values listed above.
     */
    private int competition_status;
    private int now_status;
    /**
     * is_joined and alarm_num are plain ints with no range check, 0 when unset.
     */
    private int is_joined;
    private int alarm_num;
    /**
     * The list and its count are stored separately, so the count need not equal the list size.
     */
    private List<String> joined_peoples;
    private int joined_peoples_count;
    /**
     * Alarms in the order given, or null if never set.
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPublish_url() {
        return publish_url;
    }

    public void setPublish_url(String publish_url) {
        this.publish_url = publish_url;
    }

    public String getDead_time() {
        return dead_time;
    }

    public void setDead_time(String dead_time) {
        this.dead_time = dead_time;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getAuthor_nickname() {
        return author_nickname;
    }

    public void setAuthor_nickname(String author_nickname) {
        this.author_nickname = author_nickname;
    }

    public String getAuthor_avatar() {
        return author_avatar;
    }

    public void setAuthor_avatar(String author_avatar) {
        this.author_avatar = author_avatar;
    }

    public int getCompetition_status() {
        return competition_status;
    }

    public void setCompetition_status(int competition_status) {
        this.competition_status = competition_status;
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

    /**
     * Returns the stored list itself, so changes made through it change this bean.
     */
    public List<String> getJoined_peoples() {
        return joined_peoples;
    }

    public void setJoined_peoples(List<String> joined_peoples) {
        this.joined_peoples = joined_peoples;
    }

    public int getJoined_peoples_count() {
        return joined_peoples_count;
    }

    public void setJoined_peoples_count(int joined_peoples_count) {
        this.joined_peoples_count = joined_peoples_count;
    }

    public List<AlarmBean> getAlarm() {
        return alarm;
    }

    public void setAlarm(List<AlarmBean> alarm) {
        this.alarm = alarm;
    }

    /**
     * One alarm of the competition timeline; alarm_time reads as "yyyy.MM.dd HH:mm:ss".
     */
    @Keep
    public static class AlarmBean {

        private String id;
        /**
         * Stored as received; nothing here parses or checks the format.
         */
        private String alarm_time;
        private String alarm_title;
        /**
         * Subscription flag as a raw int, 0 when unset.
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
