/*
 * Tests the term section of the create screen. create builds and binds the section against a
 * CourseBuilder and records each event as "code:data". The first test checks that the default
 * current and next terms follow on from each other. The second checks the name and week summary
 * the section shows and the events its top and right controls send.
 */
package com.nortator.xst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortator.xst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TermSectionTest {

    /**
     * Each event is stored as its code and data joined by a colon, so null data reads "null".
     */
    private final List<String> events = new ArrayList<>();

    private View create(CourseBuilder builder) {
        TermSection section = new TermSection((code, data) -> events.add(code + ":" + data), builder);
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        RecyclerView.ViewHolder holder = section.createViewHolder(LayoutInflater.from(context), new FrameLayout(context));
        section.bindViewHolder(holder);
        return holder.itemView;
    }

    private static String text(View root, String tag) {
        return ((TextView) root.findViewWithTag(tag)).getText().toString();
    }

    @Test
    public void defaultTermsAreTheCurrentOneAndTheOneRightAfter() {
        View root = create(new CourseBuilder());
        String[] current = text(root, "current_semester_time").split(" - ");
        String[] next = text(root, "next_semester_time").split(" - ");
        String currentEnd = current[1];
        String nextStart = next[0];
        // "Y.3 - Y.8" is followed by "Y.9 - Y+1.2", and "Y.9 - Y+1.2" by "Y+1.3 - Y+1.8".
        assertEquals(currentEnd.split("\\.")[0], nextStart.split("\\.")[0]);
        String months = currentEnd.split("\\.")[1] + "-" + nextStart.split("\\.")[1];
        assertTrue(months, months.equals("8-9") || months.equals("2-3"));
        // By default the left control is disabled and the right one enabled.
        assertFalse(root.findViewById(R.id.view_left).isEnabled());
        assertTrue(root.findViewById(R.id.view_right).isEnabled());
    }

    @Test
    public void weeksAreSummedUpAndTapsReportTheirEvents() {
        CourseBuilder builder = new CourseBuilder();
        builder.name = "线性代数";
        View root = create(builder);
        assertEquals("线性代数", text(root, "course_setting_name"));
        // With no weeks set, the week time line is hidden.
        assertEquals(View.GONE, root.findViewWithTag("course_weeks_time").getVisibility());
        assertTrue(root.findViewWithTag("course_term_weeks").isEnabled());

        // Tapping the top control before any weeks exist sends code 20 with null data.
        root.findViewById(R.id.view_top).performClick();
        builder.weeks = Arrays.asList(1, 3, 12);
        View withWeeks = create(builder);
        // The weeks are listed inside 第…周, joined by 、.
        assertEquals("第1、3、12周", text(withWeeks, "course_term_weeks"));
        assertEquals(View.VISIBLE, withWeeks.findViewWithTag("course_weeks_time").getVisibility());

        withWeeks.findViewById(R.id.view_top).performClick();
        withWeeks.findViewById(R.id.view_right).performClick();
        // The weeks arrive as [1,3,12] with no spaces, and the right control sends code 10 with
        // data 2.
        assertEquals(Arrays.asList("20:null", "20:[1,3,12]", "10:2"), events);
    }
}
