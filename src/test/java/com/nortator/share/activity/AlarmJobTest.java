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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7, per-item alarms: a stage picked in the alarm adapter is switched on and off, and a reopened detail shows it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** Taps the stage row of the detail's alarm time line and returns the switch. */
    static SwitchCompat pickStage(Activity detail, int position, String date) {
        RecyclerView stages = detail.findViewById(R.id.base_recycler);
        waitUntil("the stages", () -> stages.findViewHolderForAdapterPosition(position) != null);
        stages.findViewHolderForAdapterPosition(position).itemView.performClick();
        DetailScreens.settle();
        assertTrue(DetailScreens.find(detail.findViewById(R.id.alarm_date), date) != null);
        return detail.findViewById(R.id.switchcompat);
    }

    static boolean subscribed(String alarmId) {
        return ApiServer.user("10701").getJSONArray("subscribed_alarms").contains(alarmId);
    }

    @Test
    public void projectStageAlarmIsSwitchedOnAndOff() {
        HomePageActivity home = DetailScreens.home();
        String date = DetailRoutes.item("subject", "703").getJSONArray("alarm").getJSONObject(2).getString("alarm_time").split(" ")[0];
        Activity detail = DetailScreens.open(home, "社会科学普及与应用研究项目");
        SwitchCompat alarm = pickStage(detail, 2, date);
        assertEquals(View.VISIBLE, alarm.getVisibility());
        assertFalse(alarm.isChecked());

        alarm.performClick();
        waitUntil("the alarm on", () -> subscribed("s703-3"));

        Activity again = DetailScreens.open(home, "社会科学普及与应用研究项目");
        SwitchCompat shown = pickStage(again, 2, date);
        assertTrue(shown.isChecked());
        shown.performClick();
        waitUntil("the alarm off", () -> !subscribed("s703-3"));
    }

    @Test
    public void courseAlarmIsSwitchedOnAndShownAgain() {
        HomePageActivity home = DetailScreens.home();
        JSONObject second = DetailRoutes.item("course", "701").getJSONArray("alarms").getJSONObject(1);
        String date = second.getString("alarm_time").split(" ")[0];
        Activity detail = DetailScreens.open(home, "线性代数");
        SwitchCompat alarm = pickStage(detail, 1, date);
        assertFalse(alarm.isChecked());

        alarm.performClick();
        waitUntil("the course alarm on", () -> DetailRoutes.item("course", "701").getJSONArray("alarms")
                .getJSONObject(1).getIntValue("is_subscribed") == 1);

        Activity again = DetailScreens.open(home, "线性代数");
        SwitchCompat shown = pickStage(again, 1, date);
        assertTrue(shown.isChecked());
        shown.performClick();
        waitUntil("the course alarm off", () -> DetailRoutes.item("course", "701").getJSONArray("alarms")
                .getJSONObject(1).getIntValue("is_subscribed") == 0);
    }
}
