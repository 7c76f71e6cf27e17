/*
 * Checks CourseBuilder's rules on their own, without any screen: when it counts as complete, which
 * term it reports, and how translate turns a stored box course into builder fields. period maps a
 * weekday number, as a string, to that day's value. The assertions show that an empty value marks
 * a day that is checked but has no sections yet.
 */
package com.nortator.xst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.xst.databean.BoxCourseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CourseBuilderTest {

    @Test
    public void enabledOnlyWithWeeksAndEveryDayFilled() {
        CourseBuilder builder = new CourseBuilder();
        assertFalse(builder.isEnable());
        assertTrue(builder.isPerioding());

        builder.weeks = Arrays.asList(1, 2, 3);
        builder.period = new JSONObject().fluentPut("1", "[1,2]");
        // With at least one week and one day holding sections, the builder is complete.
        assertTrue(builder.isEnable());
        assertTrue(builder.isPerioding());

        // An empty value for day 3 makes both checks false, so one day without sections is enough
        // to block saving.
        builder.period.put("3", "");
        assertFalse(builder.isEnable());
        assertFalse(builder.isPerioding());

        builder.period.clear();
        // An empty period still counts as perioding but not as enabled, so isPerioding alone does
        // not mean that any day is set.
        assertFalse(builder.isEnable());
        assertTrue(builder.isPerioding());

        builder.period.put("1", "[1]");
        builder.weeks = new ArrayList<>();
        // Sections on a day are not enough without weeks.
        assertFalse(builder.isEnable());
    }

    @Test
    public void termIsTheFirstWhenSelectedOtherwiseTheSecond() {
        CourseBuilder builder = new CourseBuilder();
        // With no terms at all, getTerm yields null rather than throwing.
        assertNull(builder.getTerm());

        CourseTerms first = new CourseTerms();
        CourseTerms second = new CourseTerms();
        first.selected = "1";
        second.selected = "0";
        builder.terms = Arrays.asList(first, second);
        // With the first term's flag at "1" the first is returned; once it is "0" and the second's
        // is "1", the second is returned.
        assertSame(first, builder.getTerm());

        first.selected = "0";
        second.selected = "1";
        assertSame(second, builder.getTerm());
    }

    @Test
    public void translateKeysEachDayByItsWeekdayNumber() {
        BoxCourseBean.CourseList course = new BoxCourseBean.CourseList();
        course.id = "8";
        course.name = "高等数学";
        course.isGoing = 1;
        course.weeks = "[1,3,5]";
        course.days = Arrays.asList(day("周一", "[3,1]", "一教101"), day("周日", "[5]", "二教"));

        CourseBuilder builder = CourseBuilder.translate(course);
        // isGoing 1 becomes the status string "1", and the weeks string "[1,3,5]" is parsed into a
        // list.
        assertEquals("1", builder.status);
        assertEquals(Arrays.asList(1, 3, 5), builder.weeks);
        // Days are keyed by weekday number: 周一 gives "1" and 周日 gives "7".
        assertEquals(new HashSet<>(Arrays.asList("1", "7")), builder.period.keySet());

        // Callers pass the builder on as JSON; the create screen reads each day back from it.
        CourseBuilder received = JSON.parseObject(JSON.toJSONString(builder), CourseBuilder.class);
        // Each day's value is itself a JSON string holding address and course_range, so it is
        // parsed a second time.
        JSONObject sunday = JSON.parseObject(received.period.getString("7"));
        assertEquals("二教", sunday.getString("address"));
        // The range "[5]" comes back as a JSON array of numbers.
        assertEquals(Arrays.asList(5), sunday.getJSONArray("course_range").toJavaList(Integer.class));
    }

    private static BoxCourseBean.CourseDays day(String weekNo, String range, String address) {
        BoxCourseBean.CourseDays day = new BoxCourseBean.CourseDays();
        day.week_no = weekNo;
        day.course_range = range;
        day.address = address;
        return day;
    }
}
