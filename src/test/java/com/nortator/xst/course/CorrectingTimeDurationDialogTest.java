/*
 * Tests the duration dialog alone, shown from a bare activity. The picker's indices 0 to 6 stand
 * for 30 to 60 minutes in steps of 5. A preset duration selects its index, and one that is off
 * those steps starts at 45. The ensure button reports the minutes to the result listener.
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
public class CorrectingTimeDurationDialogTest {

    /**
     * Collects every value the dialog reports, in order; results.get(0) is the first report.
     */
    private final List<Integer> results = new ArrayList<>();
    private CorrectingTimeDurationDialog dialog;

    /**
     * The duration is preset before show, and the main looper is idled 400 ms so the dialog's view
     * exists before its picker, id dialog_title, is looked up.
     */
    private NumberPickerView show(int duration) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog = new CorrectingTimeDurationDialog();
        dialog.selectDuration(duration);
        dialog.setResultListener(results::add);
        dialog.show(activity.getSupportFragmentManager(), "duration");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return dialog.getView().findViewById(R.id.dialog_title);
    }

    @Test
    public void durationsRunFromThirtyToSixtyMinutes() {
        // 50 minutes selects index 4, since 30 + 5 × 4 = 50; setting index 6 then reports 30 + 5 ×
        // 6 = 60.
        NumberPickerView picker = show(50);
        assertEquals(0, picker.getMinValue());
        assertEquals(6, picker.getMaxValue());
        assertEquals("30:00", picker.getDisplayedValues()[0]);
        assertEquals(4, picker.getValue());

        picker.setValue(6);
        dialog.getView().findViewById(R.id.dialog_ensure).performClick();
        assertEquals(60, (int) results.get(0));
    }

    @Test
    public void unknownDurationStartsAtFortyFive() {
        // 48 is not a multiple-of-5 step from 30, so the picker falls back to 45:00 and ensure
        // reports 45.
        NumberPickerView picker = show(48);
        assertEquals("45:00", picker.getContentByCurrValue());
        dialog.getView().findViewById(R.id.dialog_ensure).performClick();
        assertEquals(45, (int) results.get(0));
    }
}
