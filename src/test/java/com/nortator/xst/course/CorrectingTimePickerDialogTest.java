/*
 * Drives the time picker dialog inside a Robolectric activity and checks the start times it offers
 * and what its two buttons write back. Each test fills a CorrectingTime and calls setup with a
 * course length in minutes. It then shows the dialog through show, presses ensure or close, and
 * reads the start, the end and the listener codes.
 */
package com.nortator.xst.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.nortator.procalendar.customview.NumberPickerView;
import com.nortator.xst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CorrectingTimePickerDialogTest {

    /**
     * Every code the dialog passes to its result listener, in order, so a test reads the first one
     * with results.get(0).
     */
    private final List<Integer> results = new ArrayList<>();

    private NumberPickerView show(CorrectingTimePickerDialog dialog) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog.setResultListener(results::add);
        dialog.show(activity.getSupportFragmentManager(), "time");
        // Advances the main looper by 400 ms so that work the dialog posts, such as building its
        // view, has run before the picker is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return dialog.getView().findViewById(R.id.dialog_title);
    }

    @Test
    public void startTimesRunFromSevenToFiveToNineInFiveMinuteSteps() {
        CorrectingTimePickerDialog.CorrectingTime selected = new CorrectingTimePickerDialog.CorrectingTime();
        selected.startTime = "08:00";
        CorrectingTimePickerDialog dialog = new CorrectingTimePickerDialog();
        dialog.setup(selected, 45);
        // 08:00 is 60 minutes after the first slot at 07:00, and 60 / 5 gives index 12.
        assertEquals(12, selected.index);

        NumberPickerView picker = show(dialog);
        assertEquals(0, picker.getMinValue());
        // The slots run from 07:00 to 20:55 in five-minute steps: 14 hours × 12 slots = 168
        // values, so indices 0 to 167.
        assertEquals(167, picker.getMaxValue());
        assertEquals("07:00", picker.getDisplayedValues()[0]);
        assertEquals("20:55", picker.getDisplayedValues()[167]);
        assertEquals(12, picker.getValue());

        picker.setValue(167);
        dialog.getView().findViewById(R.id.dialog_ensure).performClick();
        assertEquals("20:55", selected.startTime);
        // The end is the picked start plus the 45 minutes given to setup: 20:55 + 0:45 = 21:40.
        assertEquals("21:40", selected.endTime);
        assertEquals(-20000, (int) results.get(0));
    }

    @Test
    public void unmatchedStartKeepsTheGivenIndexAndClosingLeavesItUnchanged() {
        CorrectingTimePickerDialog.CorrectingTime selected = new CorrectingTimePickerDialog.CorrectingTime();
        // 06:30 lies before the first slot, so setup finds no match and keeps the index set by
        // hand.
        selected.startTime = "06:30";
        selected.endTime = "07:10";
        selected.index = 4;
        CorrectingTimePickerDialog dialog = new CorrectingTimePickerDialog();
        dialog.setup(selected, 40);
        assertEquals(4, show(dialog).getValue());

        dialog.getView().findViewById(R.id.dialog_close).performClick();
        assertEquals("06:30", selected.startTime);
        assertEquals("07:10", selected.endTime);
        assertEquals(-30000, (int) results.get(0));
    }
}
