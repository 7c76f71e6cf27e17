/*
 * Tests TimeUtil's day counting against dates built from today's calendar, so the expectations
 * hold on whatever day the tests run. Counts go by calendar day, whatever the time of day. Dots,
 * dashes and slashes are all read as separators, and unreadable input gives UNKNOWN_DAYS.
 */
package com.nortator.procalendar.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class TimeUtilTest {

    /**
     * Formats today shifted by offset days with the pattern in the default locale; for example,
     * day(1, "yyyy.MM.dd") gives tomorrow with dots between the fields.
     */
    private static String day(int offset, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    @Test
    public void daysUntilDateCountsCalendarDaysWhateverTheTimeOfDay() {
        // The first second and the last second of today both count as 0 days, so the hour is
        // ignored.
        assertEquals(0, TimeUtil.daysUntilDate(day(0, "yyyy.MM.dd") + " 00:00:01"));
        assertEquals(0, TimeUtil.daysUntilDate(day(0, "yyyy-MM-dd") + " 23:59:59"));
        assertEquals(1, TimeUtil.daysUntilDate(day(1, "yyyy.MM.dd") + " 00:10:00"));
        assertEquals(30, TimeUtil.daysUntilDate(day(30, "yyyy-MM-dd")));
        // Slashes and a time without seconds are still read: two days back gives -2.
        assertEquals(-2, TimeUtil.daysUntilDate(day(-2, "yyyy/MM/dd HH:mm")));
    }

    @Test
    public void daysSinceCountsBackwards() {
        assertEquals(0, TimeUtil.daysSince(day(0, "yyyy-MM-dd HH:mm:ss")));
        assertEquals(3, TimeUtil.daysSince(day(-3, "yyyy-MM-dd HH:mm:ss")));
        assertEquals(-1, TimeUtil.daysSince(day(1, "yyyy-MM-dd")));
    }

    @Test
    public void unreadableDatesCountAsPast() {
        // Null, text that is not a date, and an empty string all give UNKNOWN_DAYS.
        assertEquals(TimeUtil.UNKNOWN_DAYS, TimeUtil.daysUntilDate(null));
        assertEquals(TimeUtil.UNKNOWN_DAYS, TimeUtil.daysUntilDate("明天"));
        assertEquals(TimeUtil.UNKNOWN_DAYS, TimeUtil.daysSince(""));
    }

    @Test
    public void daysBetweenReadsBothDatesWithThePattern() {
        // The two times are 2 days 9 hours apart, under three full days, yet the result is 3,
        // because 2019 is not a leap year and the calendar goes Feb 26 to 27 to 28 to Mar 1.
        assertEquals(3, TimeUtil.daysBetween("2019.03.01 08:00:00", "2019.02.26 23:00:00", "yyyy.MM.dd HH:mm:ss"));
        // The same date at 23:59 and at 00:00 gives 0.
        assertEquals(0, TimeUtil.daysBetween("2019-05-20 23:59:00", "2019-05-20 00:00:00", "yyyy-MM-dd HH:mm:ss"));
        // One date lacks its time and the other uses dots, so neither matches the pattern. The
        // result is 0, not the two-day gap the dates would otherwise give.
        assertEquals(0, TimeUtil.daysBetween("2019-05-20", "2019.05.18 10:00:00", "yyyy-MM-dd HH:mm:ss"));
    }
}
