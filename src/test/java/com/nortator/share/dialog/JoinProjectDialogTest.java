/*
 * Shows a JoinProjectDialog in a plain AppCompatActivity and records what reaches its result
 * listener and its end callback. Each button must report a fixed negative code without closing the
 * dialog, and dismissing it must call the end callback once, unless markFinished was called first.
 */
package com.nortator.share.dialog;

import android.support.v7.app.AppCompatActivity;

import com.nortator.xst.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinProjectDialogTest {

    private AppCompatActivity activity;
    private JoinProjectDialog dialog;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void show() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog = new JoinProjectDialog();
        dialog.setProjectName("量子计算");
        dialog.setJoinInfo("小明", 5);
        dialog.setResultListener(result -> calls.add("result " + result));
        dialog.setCallback(() -> calls.add("finished"));
        dialog.show(activity.getSupportFragmentManager(), "join");
        // idle runs the queued fragment transaction, so the dialog's view exists before the tests
        // look up its buttons.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void buttonsReportTheirResultsWithoutClosing() {
        dialog.getView().findViewById(R.id.dialog_close).performClick();
        dialog.getView().findViewById(R.id.dialog_center).performClick();
        dialog.getView().findViewById(R.id.dialog_ensure).performClick();
        // Close, centre and ensure report -10000, -20000 and -30000, and none of them ends the
        // dialog, so finished never appears here.
        assertEquals("[result -10000, result -20000, result -30000]", calls.toString());
    }

    @Test
    public void closingEarlyStillReportsTheEndOnceUnlessMarkedFinished() {
        dialog.dismiss();
        shadowOf(activity.getMainLooper()).idle();
        // Dismissing without a button press still reports the end, exactly once.
        assertEquals("[finished]", calls.toString());

        JoinProjectDialog marked = new JoinProjectDialog();
        marked.setCallback(() -> calls.add("marked finished"));
        marked.show(activity.getSupportFragmentManager(), "marked");
        shadowOf(activity.getMainLooper()).idle();
        // markFinished before dismiss suppresses the end callback, so the list still holds only
        // the first dialog's finished entry.
        marked.markFinished();
        marked.dismiss();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("[finished]", calls.toString());
    }
}
