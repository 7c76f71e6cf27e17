/*
 * Signs in as user 10701 through DetailScreens, opens a project detail and a course detail from
 * the home feed, and picks a stage in each alarm time line. It switches that stage's alarm on,
 * opens the detail afresh to find it shown on, then switches it off. The expected state is read
 * from the ApiServer: a project stage by its id in the user's subscribed_alarms array, and a
 * course alarm by the is_subscribed field of DetailRoutes' item. The expected dates come from the
 * same server data, so the tests follow whatever is seeded there.
 */
package com.nortator.share.activity;

import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.server.ApiServer;
import com.nortator.xst.server.DetailRoutes;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Per-item alarms: a stage picked in the alarm adapter is switched on and off, and a reopened detail shows it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

    /** Taps the stage row of the detail's alarm time line and returns the switch. */
    static SwitchCompat pickStage(Activity detail, int position, String date) {
        RecyclerView stages = detail.findViewById(R.id.base_recycler);
        // A row exists only once the list has bound that position, so the test waits before
        // tapping it.
        waitUntil("the stages", () -> stages.findViewHolderForAdapterPosition(position) != null);
        stages.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestSupport.settle();
        // Matching the stage's date in alarm_date confirms the tap picked the intended stage
        // before the switch is used.
        assertTrue(TestSupport.findContaining(detail.findViewById(R.id.alarm_date), date) != null);
        return detail.findViewById(R.id.switchcompat);
    }

    static boolean subscribed(String alarmId) {
        // Project stage subscriptions are kept as ids in user 10701's subscribed_alarms array on
        // the ApiServer.
        return ApiServer.user("10701").getJSONArray("subscribed_alarms").contains(alarmId);
    }

    /** Switches the alarm of the item's stage at that position on, then, in the detail opened again, off. */
    private static void switchedOnAndOff(String title, int position, String date, BooleanSupplier on, BooleanSupplier off) {
        HomePageActivity home = DetailScreens.home();
        SwitchCompat alarm = pickStage(DetailScreens.open(home, title), position, date);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        // Each case must start with the alarm off, so the first tap switches it on.
        assertFalse(alarm.isChecked());

        alarm.performClick();
        waitUntil("the alarm on", on);

        // A fresh detail is opened so the checked state is read from the server, not from the
        // widget tapped before.
        SwitchCompat shown = pickStage(DetailScreens.open(home, title), position, date);
        assertTrue(shown.isChecked());
        shown.performClick();
        waitUntil("the alarm off", off);
    }

    @Test
    public void projectStageAlarmIsSwitchedOnAndOff() {
        // Takes the third alarm entry (index 2) of subject 703 and keeps the text of alarm_time
        // before its first space, which is the date shown in the detail.
        String date = DetailRoutes.item("subject", "703").getJSONArray("alarm").getJSONObject(2).getString("alarm_time").split(" ")[0];
        // The stage at position 2 is checked on the server through the subscription id s703-3.
        switchedOnAndOff("社会科学普及与应用研究项目", 2, date, () -> subscribed("s703-3"), () -> !subscribed("s703-3"));
    }

    @Test
    public void courseAlarmIsSwitchedOnAndShownAgain() {
        // Index 1 is the course's second alarm, which matches row position 1 in the time line.
        JSONObject second = DetailRoutes.item("course", "701").getJSONArray("alarms").getJSONObject(1);
        String date = second.getString("alarm_time").split(" ")[0];
        switchedOnAndOff("线性代数", 1, date, () -> courseAlarm() == 1, () -> courseAlarm() == 0);
    }

    /** is_subscribed of the stand-in's second alarm of course 701. */
    private static int courseAlarm() {
        return DetailRoutes.item("course", "701").getJSONArray("alarms").getJSONObject(1).getIntValue("is_subscribed");
    }
}
