/*
 * Holds the response for the punch-in page: a list of daily missions, plus a block of punch-in
 * counts and lists for today, the week and the month. Field names keep the snake_case of the
 * response keys, and @Keep on every class keeps them through code shrinking. Nothing here fills
 * defaults, so a list or object that is never set stays null and an int stays 0.
 * PunchInKeepAdapter reads monthly_punchins through setMonthlyPunchins, which accepts a null list.
 */
package com.nortator.xst.punchin_lottery.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Punch-in state and the daily missions.
 */
@Keep
public class PunchAndMission {

    /**
     * Daily missions in the order received. This is null when never set.
     */
    private List<ActiveListsBean> active_lists;
    /**
     * Punch-in summary. It is null when never set, so readers must check it before reaching its
     * lists.
     */
    private PunchinListsBean punchin_lists;

    public List<ActiveListsBean> getActive_lists() {
        return active_lists;
    }

    public void setActive_lists(List<ActiveListsBean> active_lists) {
        this.active_lists = active_lists;
    }

    public PunchinListsBean getPunchin_lists() {
        return punchin_lists;
    }

    public void setPunchin_lists(PunchinListsBean punchin_lists) {
        this.punchin_lists = punchin_lists;
    }

    /**
     * One daily mission; completed is 1 once done, credits is the growth it awards.
     */
    @Keep
    public static class ActiveListsBean {

        private String key;
        private String title;
        /**
         * Growth points the mission awards; 0 when unset.
         */
        private int credits;
        /**
         * An int rather than a boolean, so readers compare it with 1. It is 0 when unset.
         */
        private int completed;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getCredits() {
            return credits;
        }

        public void setCredits(int credits) {
            this.credits = credits;
        }

        public int getCompleted() {
            return completed;
        }

        public void setCompleted(int completed) {
            this.completed = completed;
        }
    }

    /**
     * Punch-in streaks of this week and month.
     */
    @Keep
    public static class PunchinListsBean {

        /**
         * Award for today's punch-in, read through getAward_credits.
         */
        private TodayPunchinsBean today_punchins;
        /**
         * Streak length in days overall. week_keep_punchin_days holds the streak within the
         * current week.
         */
        private int total_keep_punchin_days;
        private int week_keep_punchin_days;
        /**
         * One entry per punched day of this week, each with its award and a retroactive flag.
         */
        private List<WeeklyPunchinsBean> weekly_punchins;
        /**
         * Punched days of this month. The calendar matches their date strings to its cells by
         * exact string equality.
         */
        private List<MonthlyPunchinsBean> monthly_punchins;

        public TodayPunchinsBean getToday_punchins() {
            return today_punchins;
        }

        public void setToday_punchins(TodayPunchinsBean today_punchins) {
            this.today_punchins = today_punchins;
        }

        public int getTotal_keep_punchin_days() {
            return total_keep_punchin_days;
        }

        public void setTotal_keep_punchin_days(int total_keep_punchin_days) {
            this.total_keep_punchin_days = total_keep_punchin_days;
        }

        public int getWeek_keep_punchin_days() {
            return week_keep_punchin_days;
        }

        public void setWeek_keep_punchin_days(int week_keep_punchin_days) {
            this.week_keep_punchin_days = week_keep_punchin_days;
        }

        public List<WeeklyPunchinsBean> getWeekly_punchins() {
            return weekly_punchins;
        }

        public void setWeekly_punchins(List<WeeklyPunchinsBean> weekly_punchins) {
            this.weekly_punchins = weekly_punchins;
        }

        public List<MonthlyPunchinsBean> getMonthly_punchins() {
            return monthly_punchins;
        }

        public void setMonthly_punchins(List<MonthlyPunchinsBean> monthly_punchins) {
            this.monthly_punchins = monthly_punchins;
        }

        /**
         * Today's punch-in; null when not punched today.
         */
        @Keep
        public static class TodayPunchinsBean {

            /**
             * Credits awarded for today's punch-in; 0 when unset.
             */
            private int award_credits;

            public int getAward_credits() {
                return award_credits;
            }

            public void setAward_credits(int award_credits) {
                this.award_credits = award_credits;
            }
        }

        /**
         * is_fill_gap 1 marks a retroactive punch-in.
         */
        @Keep
        public static class WeeklyPunchinsBean {

            private int award_credits;
            /**
             * An int flag, not a boolean; 0 when unset.
             */
            private int is_fill_gap;

            public int getAward_credits() {
                return award_credits;
            }

            public void setAward_credits(int award_credits) {
                this.award_credits = award_credits;
            }

            public int getIs_fill_gap() {
                return is_fill_gap;
            }

            public void setIs_fill_gap(int is_fill_gap) {
                this.is_fill_gap = is_fill_gap;
            }
        }

        /**
         * A punched day of this month, date as "yyyy-MM-dd".
         */
        @Keep
        public static class MonthlyPunchinsBean {

            /**
             * Compared by string equality with PunchInDay.getDate(), so this text must follow the
             * same pattern as the calendar's SimpleDateFormat.
             */
            private String date;
            /**
             * PunchInKeepAdapter does not read this flag, so retroactive and normal punch-ins are
             * marked alike there.
             */
            private int is_fill_gap;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public int getIs_fill_gap() {
                return is_fill_gap;
            }

            public void setIs_fill_gap(int is_fill_gap) {
                this.is_fill_gap = is_fill_gap;
            }
        }
    }
}
