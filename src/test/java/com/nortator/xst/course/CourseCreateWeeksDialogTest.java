/*
 * Tests the week picker dialog. show restores an earlier selection, shows the dialog and records
 * what ensure returns through the listener. Child 0 of the radio group is custom, dialog_center
 * picks the odd weeks and dialog_right the even ones, all within weeks 1 to 25. Single weeks are
 * toggled by passing onClick a view tagged with the week number.
 */
package com.nortator.xst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.xst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CourseCreateWeeksDialogTest {

    /**
     * Codes from each ensure, in order; weeks holds the list passed with the latest one.
     */
    private final List<Integer> codes = new ArrayList<>();
    private List<Integer> weeks;

    private CourseCreateWeeksDialog show(List<Integer> restored) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CourseCreateWeeksDialog dialog = new CourseCreateWeeksDialog();
        dialog.restoreSelection(restored);
        dialog.setResultListener(new PerformItemListener<List<Integer>>() {
            @Override
            public void onItem(int code, List<Integer> item) {
                codes.add(code);
                weeks = item;
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "weeks");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * onClick reads the week from the view's tag, so a bare View carrying the number is all a tap
     * needs here.
     */
    private static View cell(CourseCreateWeeksDialog dialog, int week) {
        View cell = new View(dialog.getActivity());
        cell.setTag(week);
        return cell;
    }

    /**
     * Weeks from "from" up to 25 in steps of "step": for example, range(2, 2) is 2, 4, … 24.
     */
    private static List<Integer> range(int from, int step) {
        List<Integer> list = new ArrayList<>();
        for (int week = from; week <= 25; week += step) {
            list.add(week);
        }
        return list;
    }

    @Test
    public void oddAndEvenFillWeeksUpToTwentyFive() {
        CourseCreateWeeksDialog dialog = show(Arrays.asList(2, 5));
        View root = dialog.getView();
        RadioGroup type = root.findViewWithTag("course_weeks_type");
        // The restored list [2,5] is neither all odd nor all even weeks, and the dialog opens on
        // custom.
        assertTrue(((RadioButton) type.getChildAt(0)).isChecked());

        root.findViewById(R.id.dialog_right).performClick();
        root.findViewById(R.id.dialog_ensure).performClick();
        // Even weeks replace the restored [2,5] entirely.
        assertEquals(range(2, 2), weeks);

        dialog = show(null);
        dialog.getView().findViewById(R.id.dialog_center).performClick();
        dialog.getView().findViewById(R.id.dialog_ensure).performClick();
        assertEquals(range(1, 2), weeks);
        // Both ensure presses report the same code along with their weeks.
        assertEquals(Arrays.asList(-20000, -20000), codes);
    }

    @Test
    public void customWeeksToggleOneByOneAndClearOnSecondTap() {
        CourseCreateWeeksDialog dialog = show(null);
        RadioGroup type = dialog.getView().findViewWithTag("course_weeks_type");
        View custom = type.getChildAt(0);

        // On a fresh dialog, selecting custom fills all 25 weeks, which is why the expected list
        // starts from range(1, 1).
        custom.performClick();
        dialog.onClick(cell(dialog, 3));
        // The second tap on 3 adds it back at the end of the list, not in week order.
        dialog.onClick(cell(dialog, 3));
        dialog.onClick(cell(dialog, 7));
        dialog.getView().findViewById(R.id.dialog_ensure).performClick();
        // The expected list is 1 to 25 without 7, with 3 moved to the end: 24 weeks.
        List<Integer> expected = range(1, 1);
        expected.remove(Integer.valueOf(7));
        expected.remove(Integer.valueOf(3));
        expected.add(3);
        assertEquals(expected, weeks);

        dialog = show(Arrays.asList(4));
        type = dialog.getView().findViewWithTag("course_weeks_type");
        dialog.getView().findViewById(R.id.dialog_center).performClick();
        // a tapped week switches back to custom, keeping the odd weeks plus the tapped one
        dialog.onClick(cell(dialog, 2));
        assertTrue(((RadioButton) type.getChildAt(0)).isChecked());
        // Tapping custom while it is already selected clears every week.
        type.getChildAt(0).performClick();
        dialog.getView().findViewById(R.id.dialog_ensure).performClick();
        assertEquals(new ArrayList<Integer>(), weeks);
    }
}
