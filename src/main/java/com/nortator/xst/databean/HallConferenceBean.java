/*
 * Carries the conference list for a hall page. Each entry holds an id, title, city, begin, end and
 * deadline times, joined people and a joined count. Only plain accessors are present, with no
 * checks, and @Keep guards both classes against code shrinking.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class HallConferenceBean {

    /**
     * Null until set; no empty-list default is applied.
     */
    private List<ConferencesBean> conferences;

    public List<ConferencesBean> getConferences() {
        return conferences;
    }

    public void setConferences(List<ConferencesBean> conferences) {
        this.conferences = conferences;
    }

    @Keep
    public static class ConferencesBean {

        private String id;
        private String title;
        private String city;
        /**
         * begin_time, end_time and dead_time are strings as received; nothing here orders or
         * checks them.
         */
        private String begin_time;
        private String end_time;
        private String dead_time;
        /**
         * The list and count are stored apart, so the count need not equal the list size.
         */
        private List<String> joined_peoples;
        private int joined_peoples_count;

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

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(String begin_time) {
            this.begin_time = begin_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getDead_time() {
            return dead_time;
        }

        public void setDead_time(String dead_time) {
            this.dead_time = dead_time;
        }

        /**
         * Returns the stored list itself, so edits through it show in this bean.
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
    }
}
