/*
 * Describes one calendar cell. The constructor computes its start time from the next month's
 * start, along with its formatted date and its 1-based day number. Only the punched flag changes
 * later, and the calendar adapter sets it.
 */
package com.nortator.xst.punchin_lottery.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 签到日历中的一天
 */
public class PunchInDay {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final long time;
    private final String date;
    private final int day;
    private boolean punched;

    /**
     * @param format         日期格式，getDate() 按此格式输出
     * @param nextMonthStart 下个月第一天 0 点的时间戳
     * @param index          本月中的序号，从 0 开始
     * @param daysOfMonth    本月天数
     */
    public PunchInDay(SimpleDateFormat format, long nextMonthStart, int index, int daysOfMonth) {
        // Counts back whole days from the next month. In a 30-day month, index 0 goes 30 days back
        // to the first day, and index 29 goes one day back to the last day.
        this.time = nextMonthStart - (daysOfMonth - index) * DAY_MILLIS;
        this.date = format.format(new Date(time));
        this.day = index + 1;
    }

    public String getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public boolean isPunched() {
        return punched;
    }

    public void setPunched(boolean punched) {
        this.punched = punched;
    }

    public boolean isPast() {
        // A day is past only once all 24 hours of it have ended, so today is not past and cannot
        // be filled in.
        return time + DAY_MILLIS <= System.currentTimeMillis();
    }

    /**
     * 只有已经过去且没有签到的日子可以补签
     */
    public boolean isAvailable() {
        return !punched && isPast();
    }
}
