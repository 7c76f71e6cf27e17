/*
 * Converts dates to whole-day counts and subtracts them. String dates are read by a regular
 * expression and numeric parts, and Date values by the local calendar. Both are turned into a day
 * number by placing that year, month and day at midnight UTC and dividing by the length of a day.
 * Unreadable input becomes a sentinel that the public methods map to -1 or 0.
 */
package com.nortator.procalendar.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期计算. Days are counted between calendar dates, so the time of day never matters: a deadline
 * of "2019.05.21 00:10" is 1 day away all through 2019.05.20.
 */
public class TimeUtil {

    /**
     * One day in milliseconds; exact in UTC, where no day is 23 or 25 hours.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * The date part the beans send: year, month, day with '-', '.' or '/' between them, e.g.
     * "2019-05-20", "2019.05.20 18:00:00".
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("(\\d{4})[-./](\\d{1,2})[-./](\\d{1,2})");

    /**
     * Returned for a date that cannot be read; callers treat it like a past date.
     */
    public static final int UNKNOWN_DAYS = -1;

    /**
     * 距离某天还有几天: 0 for today, 1 for tomorrow, negative once the date has passed.
     */
    public static int daysUntilDate(String date) {
        long day = dayNumber(date);
        if (day == Long.MIN_VALUE) {
            return UNKNOWN_DAYS;
        }
        // Example: today 2019.05.20 and "2019.05.23" give 3.
        return (int) (day - today());
    }

    /**
     * 某天距今几天: 0 for today, 1 for yesterday, negative for a date still to come.
     */
    public static int daysSince(String date) {
        long day = dayNumber(date);
        if (day == Long.MIN_VALUE) {
            return UNKNOWN_DAYS;
        }
        // Example: today 2019.05.20 and "2019-05-18" give 2.
        return (int) (today() - day);
    }

    /**
     * Days from the second date to the first, both read with pattern, e.g. how many days an alarm
     * rings before its deadline. 0 when either cannot be read.
     */
    public static long daysBetween(String laterDate, String earlierDate, String pattern) {
        if (laterDate == null || earlierDate == null) {
            return 0;
        }
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe and
        // the pattern varies.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            // Parsed dates are read in the local time zone, then only their calendar day counts.
            return dayNumber(format.parse(laterDate)) - dayNumber(format.parse(earlierDate));
        } catch (ParseException e) {
            return 0;
        }
    }

    private static long today() {
        return dayNumber(new Date());
    }

    /**
     * The calendar day of a local date as a day count since 1970-01-01, or Long.MIN_VALUE.
     */
    private static long dayNumber(String date) {
        if (date == null) {
            return Long.MIN_VALUE;
        }
        Matcher matcher = DATE_PATTERN.matcher(date);
        if (!matcher.find()) {
            return Long.MIN_VALUE;
        }
        // The groups hold only digits, so parseInt cannot fail here. Calendar is lenient by
        // default, so "2019-13-01" rolls over to 2020-01-01.
        return dayNumber(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
    }

    private static long dayNumber(Date date) {
        // The default time zone decides which calendar day a Date falls on.
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        return dayNumber(local.get(Calendar.YEAR), local.get(Calendar.MONTH) + 1, local.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Counted in UTC, where every day has 24 hours, so summer time cannot shift the result.
     */
    private static long dayNumber(int year, int month, int day) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear resets hours, minutes and seconds, so the millisecond value is exactly midnight
        // UTC and the division below gives a whole day.
        utc.clear();
        utc.set(year, month - 1, day);
        return utc.getTimeInMillis() / DAY_MILLIS;
    }
}
