/*
 * Models a search response split into three result kinds: subjects, conferences and competitions.
 * Each kind has a going list and an end list. The going lists use their own item types with
 * different time fields, while all three end lists share SubjectsBean.EndBean. Every value is kept
 * as a String, times included, so any date comparison or sorting has to parse them first. A reader
 * walks from the root to one kind and then to getGoing() or getEnd(), and each of these is null
 * until set.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Search results: going and ended lists for projects, conferences and competitions.
 */
@Keep
public class SearchResultBean {

    /**
     * The three kinds are independent, so any of them can be set while the others stay null.
     */
    private SubjectsBean subjects;
    private ConferenceBean conferences;
    private CompetitionsBean competitions;

    public SubjectsBean getSubjects() {
        return subjects;
    }

    public void setSubjects(SubjectsBean subjects) {
        this.subjects = subjects;
    }

    public ConferenceBean getConferences() {
        return conferences;
    }

    public void setConferences(ConferenceBean conferences) {
        this.conferences = conferences;
    }

    public CompetitionsBean getCompetitions() {
        return competitions;
    }

    public void setCompetitions(CompetitionsBean competitions) {
        this.competitions = competitions;
    }

    /**
     * Project results: ongoing items as GoingBean and finished items as EndBean.
     */
    @Keep
    public static class SubjectsBean {

        /**
         * Going and end are separate lists rather than one list with a flag, so a result's section
         * comes from which list holds it.
         */
        private List<GoingBean> going;
        private List<EndBean> end;

        public List<GoingBean> getGoing() {
            return going;
        }

        public void setGoing(List<GoingBean> going) {
            this.going = going;
        }

        public List<EndBean> getEnd() {
            return end;
        }

        public void setEnd(List<EndBean> end) {
            this.end = end;
        }

        /**
         * Ongoing subject item; among the going types it alone carries both dead_time and
         * deadline.
         */
        @Keep
        public static class GoingBean {

            private String id;
            private String title;
            /**
             * status is a String here, not an int, so compare it with equals.
             */
            private String status;
            private String dead_time;
            private String deadline;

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

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getDead_time() {
                return dead_time;
            }

            public void setDead_time(String dead_time) {
                this.dead_time = dead_time;
            }

            public String getDeadline() {
                return deadline;
            }

            public void setDeadline(String deadline) {
                this.deadline = deadline;
            }
        }

        /**
         * A finished item; used for all three result types.
         */
        @Keep
        public static class EndBean {

            /**
             * Holds the time fields needed by all three kinds: dead_time and deadline as on a
             * going subject, and begin_time and end_time as on a going conference. A field that is
             * never set stays null.
             */
            private String id;
            private String title;
            private String dead_time;
            private String deadline;
            private String begin_time;
            private String end_time;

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

            public String getDeadline() {
                return deadline;
            }

            public void setDeadline(String deadline) {
                this.deadline = deadline;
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
        }
    }

    /**
     * Conference results: the going items have begin and end times instead of a deadline, and the
     * end items reuse SubjectsBean.EndBean.
     */
    @Keep
    public static class ConferenceBean {

        private List<ConfGoingBean> going;
        /**
         * Typed with the nested SubjectsBean.EndBean, so a change to that class changes all three
         * end lists at once.
         */
        private List<SubjectsBean.EndBean> end;

        public List<ConfGoingBean> getGoing() {
            return going;
        }

        public void setGoing(List<ConfGoingBean> going) {
            this.going = going;
        }

        public List<SubjectsBean.EndBean> getEnd() {
            return end;
        }

        public void setEnd(List<SubjectsBean.EndBean> end) {
            this.end = end;
        }

        /**
         * Ongoing conference item: dead_time plus begin_time and end_time, all as text.
         */
        @Keep
        public static class ConfGoingBean {

            private String id;
            private String title;
            private String status;
            private String dead_time;
            private String begin_time;
            private String end_time;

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

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getDead_time() {
                return dead_time;
            }

            public void setDead_time(String dead_time) {
                this.dead_time = dead_time;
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
        }
    }

    /**
     * Competition results: the smallest going type, with only id, title, status and dead_time,
     * plus the shared end type.
     */
    @Keep
    public static class CompetitionsBean {

        private List<CompGoingBean> going;
        /**
         * Shares SubjectsBean.EndBean with the subject and conference end lists.
         */
        private List<SubjectsBean.EndBean> end;

        public List<CompGoingBean> getGoing() {
            return going;
        }

        public void setGoing(List<CompGoingBean> going) {
            this.going = going;
        }

        public List<SubjectsBean.EndBean> getEnd() {
            return end;
        }

        public void setEnd(List<SubjectsBean.EndBean> end) {
            this.end = end;
        }

        /**
         * Has no begin, end or deadline field, so a going competition row can only show dead_time
         * as its time.
         */
        @Keep
        public static class CompGoingBean {

            private String id;
            private String title;
            private String status;
            private String dead_time;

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

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getDead_time() {
                return dead_time;
            }

            public void setDead_time(String dead_time) {
                this.dead_time = dead_time;
            }
        }
    }
}
