/*
 * Binds course beans into the box list's course row layout through BoxItemCourseView.convert and
 * reads the inflated views back. The tests cover how class days are grouped into time rows, the
 * remark placeholder, the labels for the next alarm, and the term line of a finished course. They
 * also cover its bottom spacer, which depends on the row's position in the adapter. setUp builds
 * one holder per test, and tests call convert again on that same holder to check rebinding.
 */
package com.nortator.xst.itemview.box;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.databean.BoxCourseBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BoxItemCourseViewTest {

    private BoxItemCourseView itemView;
    private MultiTypeViewHolder holder;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.application;
        // The theme is set before inflation so the layout's theme attributes resolve.
        context.setTheme(R.style.AppTheme);
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        // Two placeholder items give the adapter a count of 2, so position 1 is the last row in
        // the spacer test and position 0 is not.
        adapter.setItems(new ArrayList<>(Arrays.asList(new Object(), new Object())));
        itemView = new BoxItemCourseView();
        // setup gets a null first argument and the two-item adapter, whose count the spacer check
        // depends on.
        itemView.setup(null, adapter);
        holder = MultiTypeViewHolder.inflate(context, new FrameLayout(context), itemView.getLayoutId());
    }

    private static BoxCourseBean.CourseDays day(String weekNo, String range, String group) {
        BoxCourseBean.CourseDays day = new BoxCourseBean.CourseDays();
        day.week_no = weekNo;
        day.course_range = range;
        day.course_range_group = group;
        return day;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private BoxCourseBean.CourseList goingCourse() {
        BoxCourseBean.CourseList course = new BoxCourseBean.CourseList();
        course.name = "高等数学";
        course.weeks_group = "1-16周";
        course.days = new ArrayList<>(Arrays.asList(
                day("周三", "1-2", "第1-2节"), day("周一", "1-2", "第1-2节"), day("周二", "3-4", "第3-4节")));
        return course;
    }

    @Test
    public void daysSortByWeekAndShareARowWhenTheirSectionsMatch() {
        BoxCourseBean.CourseList course = goingCourse();
        itemView.convert(holder, course, 0);

        // Each child of the time container is a row whose first child holds the days text and
        // whose second holds the sections text.
        LinearLayout rows = holder.getView(R.id.adapter_item_time);
        assertEquals(2, rows.getChildCount());
        assertEquals("每周一、周三", text(((LinearLayout) rows.getChildAt(0)).getChildAt(0)));
        assertEquals("第1-2节", text(((LinearLayout) rows.getChildAt(0)).getChildAt(1)));
        assertEquals("每周二", text(((LinearLayout) rows.getChildAt(1)).getChildAt(0)));
        // The bean's own list keeps its order.
        assertEquals("周三", course.days.get(0).week_no);

        // A rebind rebuilds the rows instead of adding to them.
        itemView.convert(holder, course, 0);
        // If the container were not cleared before rebinding, this count would be 4.
        assertEquals(2, rows.getChildCount());
    }

    @Test
    public void remarkRowShowsThePlaceholderAndHintOnlyWhileEmpty() {
        BoxCourseBean.CourseList course = goingCourse();
        itemView.convert(holder, course, 0);
        // Child 0 is shown only while the remark is empty; child 1 holds either the placeholder or
        // the remark itself.
        LinearLayout remark = holder.getView(R.id.adapter_item_desc);
        assertEquals("添加班次等备注信息", text(remark.getChildAt(1)));
        assertEquals(View.VISIBLE, remark.getChildAt(0).getVisibility());

        course.remark = "周五调课";
        itemView.convert(holder, course, 0);
        assertEquals("周五调课", text(remark.getChildAt(1)));
        assertEquals(View.GONE, remark.getChildAt(0).getVisibility());
    }

    @Test
    public void reminderAlarmsAreLabelledAsAlarmsAndOthersAsTheNextClass() {
        BoxCourseBean.CourseList course = goingCourse();
        course.next_alarm = new BoxCourseBean.CourseAlarmTime();
        // The view bound to adapter_image shows only the part of alarm_time before the space.
        course.next_alarm.alarm_time = "2019-03-01 08:00";
        // A type of the form last_N_days is labelled as an alarm, with N written into the reminder
        // text (10 here); the type course is labelled as the next class and shows alarm_info.
        course.next_alarm.alarm_type = "last_10_days";
        itemView.convert(holder, course, 0);
        assertEquals("2019-03-01", text(holder.getView(R.id.adapter_image)));
        assertEquals("最近闹钟", text(holder.getView(R.id.adapter_item_timeline)));
        assertEquals("上课前10天提醒", text(holder.getView(R.id.adapter_item_text)));

        course.next_alarm.alarm_type = "course";
        course.next_alarm.alarm_info = "第1-2节 A101";
        itemView.convert(holder, course, 0);
        assertEquals("最近上课", text(holder.getView(R.id.adapter_item_timeline)));
        assertEquals("第1-2节 A101", text(holder.getView(R.id.adapter_item_text)));
    }

    @Test
    public void finishedCourseShowsItsTermAndTheSpacerOnlyOnTheLastRow() {
        BoxCourseBean.CourseList course = goingCourse();
        // isGoing set to 1 marks the course as finished here: the active block hides and the
        // finish block shows.
        course.isGoing = 1;
        course.start_year = "2018";
        course.end_year = "2019";
        itemView.convert(holder, course, 0);
        assertEquals(View.GONE, holder.getView(R.id.box_item_active).getVisibility());
        assertEquals(View.VISIBLE, holder.getView(R.id.box_item_finish).getVisibility());
        // Different years give the autumn term, from start_year.9 to end_year.2; equal years, as
        // below, give 2018.3~2018.8.
        assertEquals("上课学期：2018.9~2019.2", text(holder.getView(R.id.box_finish_summary)));
        // The spacer stays hidden at position 0 and shows only at position 1, the last of the
        // adapter's two items.
        assertEquals(View.GONE, holder.getView(R.id.box_bottom_space).getVisibility());

        course.end_year = "2018";
        itemView.convert(holder, course, 1);
        assertEquals("上课学期：2018.3~2018.8", text(holder.getView(R.id.box_finish_summary)));
        assertEquals(View.VISIBLE, holder.getView(R.id.box_bottom_space).getVisibility());
    }
}
