/*
 * Drives push subscriptions for the seeded user 10602 through the hub reached from the mine tab,
 * across the subject, conference and competition screens. The helpers open a screen and wait for
 * its settings to show, expand the tags, and confirm the two-choice dialog. Leaving goes through
 * back and then runs BackgroundWorkService so the save reaches the server. saved reads the user's
 * push_subscribe record from ApiServer, one object per kind, and stays null until that kind is
 * saved, which is what the waits poll for. Each screen is reopened to check its switches, and the
 * hub's summary text is checked as well.
 */
package com.nortator.xst.activity;

import static com.nortator.xst.TestSupport.clickText;
import static com.nortator.xst.TestSupport.find;
import static com.nortator.xst.TestSupport.settle;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Push subscriptions from the mine tab's hub: the seeded user 10602 (宋佳, wx-push-10602, work site 清华大学 in 北京市)
 * has none yet; each screen is changed, left with back (the save goes through BackgroundWorkService) and reopened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SubscribePushJobTest {

    /** Opens the hub from the mine tab. */
    public static XstSubscribeNewActiveActivity openHub(HomePageActivity home) {
        TestSupport.mineTab(home).getView().findViewById(R.id.mine_ll_subscribe_project).performClick();
        return TestSupport.next(home, XstSubscribeNewActiveActivity.class).get();
    }

    /** Opens the hub's screen behind that button and waits for its settings. */
    static Activity openScreen(XstSubscribeNewActiveActivity hub, int button) {
        hub.findViewById(button).performClick();
        // Activity.class accepts any started screen, since the three hub buttons open different
        // classes.
        Activity screen = TestSupport.next(hub, Activity.class).get();
        // The wait ends once base_scroll becomes VISIBLE, and the callers read the switches only
        // after that.
        waitUntil("the settings", () -> screen.findViewById(R.id.base_scroll).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** 展开: shows the tags. */
    private static void expand(Activity screen) {
        screen.findViewById(R.id.adapter_item_button).performClick();
        // Settling lets the expanded tag list lay out before a tag is looked up by its text.
        settle();
    }

    /** Turns a checked switch off: its click asks first, and the dialog's right button closes it. */
    private static void turnOff(FragmentActivity screen, int switchId) {
        screen.findViewById(switchId).performClick();
        // Settling before the confirm lets the dialog be added, so that confirm finds it.
        settle();
        confirm(screen);
    }

    /** Presses the right button (the one that goes on) of the two-choice dialog the screen shows. */
    public static void confirm(FragmentActivity screen) {
        // This settles first so that a dialog shown by a pending step is already in the fragment
        // manager when it is looked for.
        settle();
        TwoChoiceEnsureDialog dialog = TestSupport.fragment(screen, TwoChoiceEnsureDialog.class);
        assertNotNull("no dialog on " + screen.getClass().getSimpleName(), dialog);
        dialog.getView().findViewById(R.id.dialog_right).performClick();
        settle();
    }

    private static boolean checked(Activity screen, int switchId) {
        // The cast fails with ClassCastException if the id names a view that is not a
        // SwitchCompat.
        return ((SwitchCompat) screen.findViewById(switchId)).isChecked();
    }

    /** Leaves with back and runs the service the screen hands the save to. */
    private static void leave(Activity screen) {
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // runWorkService fails unless leaving started BackgroundWorkService, so this also checks
        // that the save was handed off.
        TestSupport.runWorkService();
    }

    private static JSONObject saved(String kind) {
        // This stays null until any push save has reached the server; after that, a kind not yet
        // saved is still null.
        JSONObject all = ApiServer.user("10602").getJSONObject("push_subscribe");
        return all == null ? null : all.getJSONObject(kind);
    }

    @Test
    public void eachScreenSavesOnLeavingAndShowsTheSavedSettingsWhenReopened() {
        HomePageActivity home = TestSupport.home("wx-push-10602").get();
        XstSubscribeNewActiveActivity hub = openHub(home);
        assertNotNull(find(hub.getWindow().getDecorView(), "未开启推送"));

        // projects: a first visit turns the region switches on; choose 自然科学 and close the school switch
        Activity subjects = openScreen(hub, R.id.new_subject_push);
        // On this first visit city starts on and country off.
        assertTrue(checked(subjects, R.id.city_switch));
        assertFalse(checked(subjects, R.id.country_switch));
        expand(subjects);
        clickText(subjects.getWindow().getDecorView(), "自然科学");
        // Choosing a tag turned the country switch on without a separate click.
        assertTrue(checked(subjects, R.id.country_switch));
        turnOff((FragmentActivity) subjects, R.id.school_switch);
        leave(subjects);
        waitUntil("the saved project push", () -> saved("subject") != null);
        // The tag 自然科学 is saved as id 1; the school switch turned off is saved as 0.
        assertEquals("[1]", saved("subject").getString("tags"));
        assertEquals(0, saved("subject").getIntValue("school_subscribe"));
        assertEquals(1, saved("subject").getIntValue("city_subscribe"));
        // The hub's summary joins the tag name and the region names with 、.
        waitUntil("the hub's new description", () -> find(hub.getWindow().getDecorView(), "自然科学、北京、北京市") != null);

        subjects = openScreen(hub, R.id.new_subject_push);
        assertNotNull(find(subjects.getWindow().getDecorView(), "国家级课题(1)"));
        assertTrue(checked(subjects, R.id.country_switch));
        assertFalse(checked(subjects, R.id.school_switch));
        // The province switch was never touched; it keeps the state it had on the first visit.
        assertTrue(checked(subjects, R.id.province_switch));

        // conferences and competitions (no longer a first visit): all off until the master switch opens them
        Activity conferences = openScreen(hub, R.id.new_conference_push);
        // This is no longer a first visit, so the master switch starts off.
        assertFalse(checked(conferences, R.id.master_switch));
        conferences.findViewById(R.id.master_switch).performClick();
        settle();
        expand(conferences);
        clickText(conferences.getWindow().getDecorView(), "信息技术");
        conferences.findViewById(R.id.city_switch).performClick();
        leave(conferences);
        waitUntil("the saved conference push", () -> saved("conference") != null);
        // The tag 信息技术 is saved as id 11; the city switch clicked above is on, and province stays
        // off.
        assertEquals("[11]", saved("conference").getString("tags"));
        assertEquals(1, saved("conference").getIntValue("city_subscribe"));
        assertEquals(0, saved("conference").getIntValue("province_subscribe"));
        conferences = openScreen(hub, R.id.new_conference_push);
        assertTrue(checked(conferences, R.id.master_switch));
        assertTrue(checked(conferences, R.id.city_switch));
        assertFalse(checked(conferences, R.id.province_switch));

        Activity competitions = openScreen(hub, R.id.new_competition_push);
        competitions.findViewById(R.id.master_switch).performClick();
        competitions.findViewById(R.id.country_switch).performClick();
        // Turning switches on needs no confirm, unlike turnOff, so these three clicks run back to
        // back.
        competitions.findViewById(R.id.school_switch).performClick();
        leave(competitions);
        waitUntil("the saved competition push", () -> saved("competition") != null);
        // No tag was chosen on this screen, yet two tag ids are saved; the reopened screen reports
        // them as 已订阅2个标签.
        assertEquals("[21,22]", saved("competition").getString("tags"));
        assertEquals(1, saved("competition").getIntValue("school_subscribe"));
        competitions = openScreen(hub, R.id.new_competition_push);
        assertNotNull(find(competitions.getWindow().getDecorView(), "已订阅2个标签"));
        assertTrue(checked(competitions, R.id.school_switch));
        assertFalse(checked(competitions, R.id.province_switch));
    }
}
