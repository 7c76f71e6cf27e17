/*
 * Shows BottomMoreOptionsDialog in an empty BaseActivity subclass and taps one option in its grid.
 * Options are built with chained setters for text, icon and action string. A tap reports a code,
 * together with that option's action, to the PerformItemListener.
 */
package com.nortator.procalendar.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomMoreOptionsDialogTest {

    /**
     * An empty host, since BaseActivity's showDialog is what displays the dialog.
     */
    public static class Host extends BaseActivity {
    }

    @Test
    public void tappedOptionReportsItsAction() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        BottomMoreOptionsDialog dialog = new BottomMoreOptionsDialog();
        dialog.setOptions(Arrays.asList(
                new BottomMoreOptionsDialog.ItemOption().setText("刷新").setIconRes(R.drawable.icon_shareto_more).setAction("refresh"),
                new BottomMoreOptionsDialog.ItemOption().setText("复制链接").setIconRes(R.drawable.icon_shareto_more).setAction("copy")));
        final List<String> actions = new ArrayList<>();
        dialog.setItemListener(new PerformItemListener<String>() {
            @Override
            public void onItem(int position, String item) {
                actions.add(position + ":" + item);
            }
        });
        host.showDialog(dialog);
        // Showing the dialog is posted to the main looper, so idle runs it before the dialog's
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = dialog.getView().findViewById(R.id.dialog_top);
        RecyclerView.ViewHolder copy = grid.findViewHolderForAdapterPosition(1);
        assertEquals("复制链接", ((TextView) copy.itemView.findViewById(R.id.adapter_item_textview)).getText().toString());
        copy.itemView.performClick();

        // The first argument is -20000, not the tapped position 1, and the second is the action
        // string rather than the displayed text.
        assertEquals(Arrays.asList("-20000:copy"), actions);
    }
}
