/*
 * Runs on a tall screen so more of each list is bound at once, and grants location permissions up
 * front. Seeded user 10603 has no work site. From the subscription hub, a conference subscription
 * first opens EditWorkSiteActivity, which lists only the schools of 北京市. Choosing one saves it on
 * the ApiServer and goes on to SubscribeConferencePushActivity. From the mine tab's school row, a
 * search for 浙江 finds one school in another city. Choosing it and pausing then resuming home makes
 * the tab show the new school.
 */
package com.nortator.share.activity;

import static com.nortator.xst.TestSupport.find;
import static com.nortator.xst.TestSupport.waitUntil;
import static com.nortator.xst.activity.SubscribePushJobTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.AppCompatEditText;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.activity.SubscribeConferencePushActivity;
import com.nortator.xst.activity.SubscribePushJobTest;
import com.nortator.xst.activity.XstSubscribeNewActiveActivity;
import com.nortator.xst.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The work site: the seeded user 10603 (高远, wx-site-10603) has none; the location stand-in is in 北京市 (its default).
 * The hub asks for it before a subscription and then goes on to that subscription; the mine tab changes it by search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class EditWorkSiteJobTest {

    /**
     * Clicks the school by its text, confirms through the shared confirm helper, and waits for the
     * screen to finish once the choice is saved.
     */
    private static void choose(EditWorkSiteActivity site, String name) {
        TestSupport.clickText(site.getWindow().getDecorView(), name);
        confirm(site);
        waitUntil("the saved work site", site::isFinishing);
    }

    @Test
    public void theCitysSchoolsOrASearchSetTheWorkSiteThatTheMineTabAndTheHubGoOnWith() {
        // Granted before any screen starts, so the site screen can read the location without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HomePageActivity> controller = TestSupport.home("wx-site-10603");
        HomePageActivity home = controller.get();

        // from the hub: a conference subscription first asks for the school, then goes on to the conference screen
        XstSubscribeNewActiveActivity hub = SubscribePushJobTest.openHub(home);
        hub.findViewById(R.id.new_conference_push).performClick();
        // The hub shows a confirm step before it opens the work-site screen.
        confirm(hub);
        EditWorkSiteActivity site = TestSupport.next(hub, EditWorkSiteActivity.class).get();
        waitUntil("the schools of 北京市", () -> find(site.getWindow().getDecorView(), "北京师范大学") != null);
        // Before any search, only the schools of the located city are listed.
        assertNull(find(site.getWindow().getDecorView(), "浙江大学"));
        choose(site, "北京师范大学");
        // Once saved, the site screen goes on to the subscription screen that the hub asked for.
        assertEquals(SubscribeConferencePushActivity.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());
        assertEquals("北京师范大学", ApiServer.user("10603").getString("school_name"));

        // from the mine tab: a search finds the school of another city, and the tab shows it once back
        TestSupport.pauseBeforeTap();
        home.findViewById(R.id.mine_ll_school).performClick();
        EditWorkSiteActivity search = TestSupport.next(home, EditWorkSiteActivity.class).get();
        // The search screen opens showing the school already saved.
        assertNotNull(find(search.getWindow().getDecorView(), "北京师范大学"));
        AppCompatEditText keywords = search.findViewById(R.id.base_center);
        keywords.setText("浙江");
        // The search runs on the editor's search action, the same as pressing the keyboard's
        // search key.
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the schools found", () -> find(search.getWindow().getDecorView(), "浙江大学") != null);
        assertNotNull(find(search.getWindow().getDecorView(), "共找到1条结果"));
        choose(search, "浙江大学");
        // Pausing and resuming home runs its resume path, after which the mine tab's school text
        // shows the new choice.
        controller.pause().resume();
        TestSupport.settle();
        assertEquals("浙江大学", ((TextView) home.findViewById(R.id.school_desc)).getText().toString());
        assertEquals("浙江大学", ApiServer.user("10603").getString("school_name"));
    }
}
