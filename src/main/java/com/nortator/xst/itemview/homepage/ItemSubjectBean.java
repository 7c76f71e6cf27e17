package com.nortator.xst.itemview.homepage;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A project in the home feed's activity list ("type":"subject").
 */
@Keep
public class ItemSubjectBean {

    private String type;
    private DataBean data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * subject_level "2" marks a key project.
     */
    @Keep
    public static class DataBean {

        private String id;
        private String title;
        private String desc;
        private String deadline;
        private String subject_level;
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

        public String getSubject_level() {
            return subject_level;
        }

        public void setSubject_level(String subject_level) {
            this.subject_level = subject_level;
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
