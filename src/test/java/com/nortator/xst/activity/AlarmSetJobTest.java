/*
 * Takes the seeded user 11105 through the alarm settings, starting from the hub reached from the
 * mine tab. On the conference screen one switch is turned off after a confirm, and on the course
 * screen switches are turned on. The box tab's reminder then leads to the WeChat page. Leaving
 * with back or cancel hands the save to BackgroundWorkService. The test runs that service itself
 * and polls ApiServer's record of the user until the count changes, then rebuilds each screen from
 * the same Intent to check that it shows what was saved.
 */
package com.nortator.xst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.dialog.AssetsRemindDialog;
import com.nortator.xst.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alarm settings are saved on leaving and shown on reopening; the course reminder opens the WeChat page. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSetJobTest {

    @Test
    public void alarmsAreSavedOnLeavingAndShownOnReopening() {
        HomePageActivity home = TestSupport.home("wx-mine-11105").get();
        TestSupport.mineTab(home).getView().findViewById(R.id.mine_ll_alarm_setting).performClick();
        XstAlarmSetActivity hub = TestSupport.next(home, XstAlarmSetActivity.class).get();
        // The seeded user starts with three alarms on, and the hub shows that count.
        assertTrue(TestSupport.shows(hub, "已开启3个闹钟"));

        // conference: all three on; the 10-day one is turned off (after the confirm) and saved on leaving
        hub.findViewById(R.id.new_conference_push).performClick();
        // The Intent is kept so that the screen can be built again later with the same extras.
        Intent toConference = shadowOf(hub).getNextStartedActivity();
        AlarmConfeActivity conference = Robolectric.buildActivity(AlarmConfeActivity.class, toConference).setup().get();
        CompoundButton tenDays = conference.findViewById(R.id.alarm_10days);
        // The switches load from the server; a checked switch means the answer has been bound.
        TestSupport.waitUntil("the conference alarms", tenDays::isChecked);
        tenDays.performClick();
        TestSupport.waitUntil("the confirm dialog", () -> TestSupport.fragment(conference, TwoChoiceEnsureDialog.class) != null);
        // dialog_right is the button that goes ahead with turning the switch off.
        TestSupport.fragment(conference, TwoChoiceEnsureDialog.class).getView().findViewById(R.id.dialog_right).performClick();
        assertFalse(tenDays.isChecked());
        conference.onBackPressed();
        assertTrue(conference.isFinishing());
        // Leaving only hands the save to the service; nothing reaches the server until the test
        // runs it here.
        TestSupport.runWorkService();
        // Three alarms minus the one turned off gives the expected 2.
        TestSupport.waitUntil("the saved alarms", () -> ApiServer.user("11105").getJSONObject("alarm_subscribe")
                .getIntValue("conference_alarm_subscribe_count") == 2);
        // The hub is still open underneath and updates its own label, from 3 to 2.
        TestSupport.waitUntil("the new count", () -> TestSupport.shows(hub, "已开启2个闹钟"));

        AlarmConfeActivity again = Robolectric.buildActivity(AlarmConfeActivity.class, toConference).setup().get();
        // Waiting for the 30-day switch waits for the saved state to load; only then are the other
        // two switches read.
        TestSupport.waitUntil("the saved switches", () -> ((CompoundButton) again.findViewById(R.id.alarm_30days)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.alarm_10days)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.alarm_1day)).isChecked());

        // course: none yet; the master switch and the one-hour alarm go on
        hub.findViewById(R.id.new_course_push).performClick();
        Intent toCourse = shadowOf(hub).getNextStartedActivity();
        AlarmCourseActivity course = Robolectric.buildActivity(AlarmCourseActivity.class, toCourse).setup().get();
        TestSupport.waitUntil("the course alarms", () -> TestSupport.shows(course, "开启课程闹钟"));
        course.findViewById(R.id.master_switch).performClick();
        course.findViewById(R.id.alarm_1hour).performClick();
        // base_cancel leaves the screen and takes the same save path as back did above.
        course.findViewById(R.id.base_cancel).performClick();
        TestSupport.runWorkService();
        // Only the one-hour alarm was turned on, so the course count is 1.
        TestSupport.waitUntil("the saved course alarm", () -> ApiServer.user("11105").getJSONObject("alarm_subscribe")
                .getIntValue("course_alarm_subscribe_count") == 1);
        AlarmCourseActivity courseAgain = Robolectric.buildActivity(AlarmCourseActivity.class, toCourse).setup().get();
        TestSupport.waitUntil("the saved course switch", () -> ((CompoundButton) courseAgain.findViewById(R.id.alarm_1hour)).isChecked());
        assertTrue(((CompoundButton) courseAgain.findViewById(R.id.master_switch)).isChecked());
        assertFalse(((CompoundButton) courseAgain.findViewById(R.id.alarm_1day)).isChecked());

        // the box tab's course reminder leads to the WeChat reminder page
        home.findViewById(R.id.bottom_nav).findViewById(R.id.base_right).performClick();
        TestSupport.waitUntil("the course reminder", () -> TestSupport.fragment(home, AssetsRemindDialog.class) != null);
        // dialog_bottom starts the WeChat reminder page, which is read back from the home screen's
        // started activities.
        TestSupport.fragment(home, AssetsRemindDialog.class).getView().findViewById(R.id.dialog_bottom).performClick();
        Intent toWechat = shadowOf(home).getNextStartedActivity();
        assertEquals(AlarmWechatActivity.class.getName(), toWechat.getComponent().getClassName());
        AlarmWechatActivity wechat = Robolectric.buildActivity(AlarmWechatActivity.class, toWechat).setup().get();
        // The bottom button copies the account name to the clipboard; the first item of the
        // primary clip holds it.
        wechat.findViewById(R.id.base_bottom).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                wechat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("example_official_account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
