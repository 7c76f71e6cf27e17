/*
 * Shows TwoChoiceEnsureDialog in an empty host and checks its content and the codes its buttons
 * report to the choice listener. setContent takes the left and right texts, the detail, the title
 * and three colours, and the right button shows the second colour. Each button reports a fixed
 * code: -20000 for right, -30000 for left, -10000 for close.
 */
package com.nortator.procalendar.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.procalendar.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwoChoiceEnsureDialogTest {

    public static class Host extends BaseActivity {
    }

    /**
     * Shared by every dialog a test shows, so codes appear in click order across dialogs.
     */
    private final List<Integer> results = new ArrayList<>();

    /**
     * Each call builds a fresh host, so one test can show several dialogs in turn.
     */
    private TwoChoiceEnsureDialog show(CharSequence detail) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TwoChoiceEnsureDialog dialog = new TwoChoiceEnsureDialog();
        dialog.setContent(android.R.string.cancel, android.R.string.ok, detail, android.R.string.dialog_alert_title,
                Color.GRAY, Color.BLUE, Color.BLACK);
        dialog.setOnChoiceListener(results::add);
        host.showDialog(dialog);
        // Lets the posted dialog show before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String text(TwoChoiceEnsureDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void contentFillsTheDialogAndTheRightButtonConfirms() {
        TwoChoiceEnsureDialog dialog = show("修改单位后，需要重新校准单位教学时间");
        assertEquals("修改单位后，需要重新校准单位教学时间", text(dialog, R.id.dialog_detail));
        assertEquals(dialog.getString(android.R.string.ok), text(dialog, R.id.dialog_right));
        assertEquals(Color.BLUE, ((TextView) dialog.getView().findViewById(R.id.dialog_right)).getCurrentTextColor());

        dialog.getView().findViewById(R.id.dialog_right).performClick();
        assertEquals(-20000, (int) results.get(0));
    }

    @Test
    public void leftAndCloseReportTheirOwnCodes() {
        show("").getView().findViewById(R.id.dialog_left).performClick();
        show("").getView().findViewById(R.id.dialog_close).performClick();
        // The left click happened first, so its code sits at index 0 and the close code at index
        // 1.
        assertEquals(-30000, (int) results.get(0));
        assertEquals(-10000, (int) results.get(1));
    }
}
