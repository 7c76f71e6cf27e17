/*
 * Tests one weekday's section picker by itself. Each test builds the view from a CourseBuilder and
 * a day number through create, then taps grid cells or the day's check box. It then reads what
 * collect writes for the day, what the builder's period, mLaster and mLocate hold, and which event
 * codes the section reported. The builder is shared state: a day's choice survives when the view
 * is built again and becomes the default for the next day checked.
 */
package com.nortator.xst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.nortator.xst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseCreateSettingPeriodViewTest {

    /**
     * Event codes the section reports to its listener, in order; the data argument is dropped.
     */
    private final List<Integer> events = new ArrayList<>();
    private View root;

    /**
     * Inflates and binds the section as a RecyclerView adapter would, under the app theme so the
     * layout's styles resolve, and keeps the item view in root for the tap helpers.
     */
    private CourseCreateSettingPeriodView create(CourseBuilder builder, int day) {
        CourseCreateSettingPeriodView section = new CourseCreateSettingPeriodView((code, data) -> events.add(code), builder, day);
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        RecyclerView.ViewHolder holder = section.createViewHolder(LayoutInflater.from(context), new FrameLayout(context));
        section.bindViewHolder(holder);
        root = holder.itemView;
        return section;
    }

    private void tapSection(int position) {
        GridView grid = root.findViewWithTag("course_period_picker");
        // The position doubles as the item id, and position p stands for section p + 1.
        grid.performItemClick(grid, position, position);
    }

    /**
     * collect writes a CoursePeriodItem under the day's number; for an unchecked day nothing is
     * written and this returns null.
     */
    private static CourseCreateSettingPeriodView.CoursePeriodItem collected(CourseCreateSettingPeriodView section, int day) {
        JSONObject settings = new JSONObject();
        section.collect(settings);
        return (CourseCreateSettingPeriodView.CoursePeriodItem) settings.get(String.valueOf(day));
    }

    @Test
    public void storedDayStartsCheckedAndCollectsSortedSections() {
        CourseBuilder builder = new CourseBuilder();
        builder.period = new JSONObject().fluentPut("2", "{\"address\":\"一教\",\"course_range\":[4,1]}");
        CourseCreateSettingPeriodView section = create(builder, 2);
        assertTrue(((CheckBox) root.findViewWithTag("course_period_status")).isChecked());

        // Position 2 is section 3, added to the stored [4,1].
        tapSection(2);
        CourseCreateSettingPeriodView.CoursePeriodItem item = collected(section, 2);
        assertEquals(Arrays.asList(1, 3, 4), item.class_no);
        assertEquals("一教", item.address);
        // The day's stored value turns from the object with an address into a bare array in tap
        // order, [4,1,3], and mLaster copies it for the next day checked.
        assertEquals("[4,1,3]", builder.period.getString("2"));
        assertEquals(Arrays.asList(4, 1, 3), builder.mLaster);

        // built again from the same builder, as when the weeks are picked anew: the tapped sections stay
        CourseCreateSettingPeriodView again = create(builder, 2);
        assertTrue(((CheckBox) root.findViewWithTag("course_period_status")).isChecked());
        assertEquals(Arrays.asList(1, 3, 4), collected(again, 2).class_no);
    }

    @Test
    public void lastSectionStaysAndTheAddCellOnlyToasts() {
        CourseBuilder builder = new CourseBuilder();
        builder.period = new JSONObject().fluentPut("5", "{\"address\":\"\",\"course_range\":[6]}");
        CourseCreateSettingPeriodView section = create(builder, 5);
        // Position 5 is section 6, the day's only one, so the tap is refused with a toast and then
        // a refresh.
        tapSection(5);
        // Position 10 lies past the sections, and this tap also only toasts and refreshes.
        tapSection(10);
        assertEquals(Arrays.asList(6), collected(section, 5).class_no);
        assertEquals(Arrays.asList(SettingAdapter.EVENT_TOAST, SettingAdapter.EVENT_REFRESH,
                SettingAdapter.EVENT_TOAST, SettingAdapter.EVENT_REFRESH), events);
    }

    @Test
    public void newlyCheckedDayTakesTheLastSectionsAndPlace() {
        CourseBuilder builder = new CourseBuilder();
        builder.mLaster.addAll(Arrays.asList(3, 2));
        builder.mLocate = "图书馆";
        CourseCreateSettingPeriodView section = create(builder, 7);
        // Day 7 has no entry in period, so it starts unchecked and collect writes nothing for it.
        assertEquals(null, collected(section, 7));

        CheckBox check = root.findViewWithTag("course_period_status");
        check.performClick();
        // Checking copies the last sections into the day in their original order, [3,2].
        assertEquals("[3,2]", builder.period.getString("7"));
        CourseCreateSettingPeriodView.CoursePeriodItem item = collected(section, 7);
        // collect sorts them to [2,3] and takes the address from mLocate.
        assertEquals(Arrays.asList(2, 3), item.class_no);
        assertEquals("图书馆", item.address);

        check.performClick();
        // Unchecking removes the day's key, not just its value.
        assertFalse(builder.period.containsKey("7"));
        assertEquals(null, collected(section, 7));
    }

    @Test
    public void dayCannotBeCheckedWhileAnotherHasNoSections() {
        CourseBuilder builder = new CourseBuilder();
        // Day 1 is checked but its value is empty, meaning no sections yet.
        builder.period = new JSONObject().fluentPut("1", "");
        create(builder, 3);
        CheckBox check = root.findViewWithTag("course_period_status");
        check.performClick();
        // The check is refused: the box is reset, day 3 is not added, and only a toast is
        // reported.
        assertFalse(check.isChecked());
        assertFalse(builder.period.containsKey("3"));
        assertEquals(Arrays.asList(SettingAdapter.EVENT_TOAST), events);

        // the day without sections is still checked when its view is built again
        create(builder, 1);
        // A key with an empty value still counts as checked.
        assertTrue(((CheckBox) root.findViewWithTag("course_period_status")).isChecked());
    }
}
