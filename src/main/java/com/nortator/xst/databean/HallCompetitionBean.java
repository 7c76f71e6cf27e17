/*
 * Carries the competition list for a hall page: each entry has an id, title, deadline, some joined
 * people and a joined count. The classes have plain accessors and no logic, and @Keep guards them
 * against code shrinking.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class HallCompetitionBean {

    /**
     * Null until set; nothing here replaces a missing list with an empty one.
     */
    private List<CompetitionsBean> competitions;

    public List<CompetitionsBean> getCompetitions() {
        return competitions;
    }

    public void setCompetitions(List<CompetitionsBean> competitions) {
        this.competitions = competitions;
    }

    @Keep
    public static class CompetitionsBean {

        private String id;
        private String title;
        /**
         * Deadline kept as the string received, with no parsing here.
         */
        private String dead_time;
        /**
         * The list and count are separate values, so the count need not match the list size.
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

        public String getDead_time() {
            return dead_time;
        }

        public void setDead_time(String dead_time) {
            this.dead_time = dead_time;
        }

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
