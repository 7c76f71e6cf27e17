/*
 * Shows PickSemesterDialog in an AppCompatActivity and checks its two pickers: school years on the
 * left and terms on the right. The term tabs change how many terms the right picker offers. The
 * listener turns each result into "code item" in results. The first test works out the current
 * school year from the calendar. The second switches between the term tabs and then confirms a
 * choice.
 */
package com.nortator.xst.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.customview.NumberPickerView;
import com.nortator.xst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickSemesterDialogTest {

    private final List<String> results = new ArrayList<>();

    /**
     * Idling the main looper lets the fragment transaction commit, so getView returns the dialog's
     * views instead of null.
     */
    private View show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PickSemesterDialog dialog = new PickSemesterDialog();
        dialog.setPerformItemListener(new PerformItemListener<String>() {
            @Override
            public void onItem(int code, String item) {
                results.add(code + " " + item);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "semester");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    @Test
    public void yearPickerOpensOnTheCurrentSchoolYear() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so +1 gives 1–12, and a school year starts in September.
        // For example, a March date in year Y gives Y−1, and an October date gives Y.
        int year = now.get(Calendar.MONTH) + 1 < 9 ? now.get(Calendar.YEAR) - 1 : now.get(Calendar.YEAR);
        NumberPickerView years = show().findViewById(R.id.dialog_left);
        assertEquals(4, years.getMaxValue());
        // Five entries, 0..4, with the current school year at the middle index 2.
        assertEquals(2, years.getValue());
        assertEquals(year + "—" + (year + 1), years.getContentByCurrValue());
    }

    @Test
    public void termTabsSetTheTermCountAndTheResult() {
        View root = show();
        NumberPickerView terms = root.findViewById(R.id.dialog_right);
        // The left tab starts selected and offers two terms, 0..1, set on the first.
        assertEquals(1, terms.getMaxValue());
        assertEquals(0, terms.getValue());
        assertTrue(root.findViewById(R.id.adapter_item_left).isSelected());

        root.findViewById(R.id.adapter_item_right).performClick();
        // The right tab offers four entries, 0..3, and moves the value to 1.
        assertEquals(3, terms.getMaxValue());
        assertEquals(1, terms.getValue());
        assertFalse(root.findViewById(R.id.adapter_item_left).isSelected());
        assertTrue(root.findViewById(R.id.adapter_item_right).isSelected());

        root.findViewById(R.id.adapter_item_hint).performClick();
        // The hint tab offers three entries. Setting the value to 2 picks the last of them before
        // confirming.
        assertEquals(2, terms.getMaxValue());
        terms.setValue(2);
        root.findViewById(R.id.dialog_ensure).performClick();
        String years = ((NumberPickerView) root.findViewById(R.id.dialog_left)).getContentByCurrValue();
        // The result joins the code -20000, the shown year range and the term label, separated by
        // spaces.
        assertEquals("-20000 " + years + " 第三学期", results.get(0));
    }
}
