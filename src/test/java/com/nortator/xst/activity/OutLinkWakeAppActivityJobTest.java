/*
 * Checks how external xueshutong links are dispatched. wake resolves a VIEW Intent in the
 * BROWSABLE category through the package manager and requires it to land on
 * OutLinkWakeAppActivity. It runs that activity until it finishes and returns whatever the
 * activity started. A bare scheme opens the home page and open_url opens the web view. open_native
 * starts no activity directly; openNative checks that the service Intent carries the route, runs
 * BackgroundWorkService, and waits for the screen it opens.
 */
package com.nortator.xst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.punchin_lottery.PunchInActivity;
import com.nortator.xst.service.BackgroundWorkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A xueshutong: link from outside wakes the app, and each route of AppRouterUtil opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class OutLinkWakeAppActivityJobTest {

    @Test
    public void eachRouteOpensItsScreen() {
        assertEquals(HomePageActivity.class.getName(), wake("xueshutong://").getComponent().getClassName());
        String webUrl = TestSupport.server() + "/m/a";
        Intent page = wake("xueshutong://{\"action\":\"open_url\",\"web_url\":\"" + webUrl + "\"}");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // In WebViewActivity the WebView has the id base_pager; the shadow records the last URL
        // handed to it.
        assertEquals(webUrl, shadowOf((WebView) web.findViewById(R.id.base_pager)).getLastLoadedUrl());

        // Columns: the route, the expected screen class, the extra key (null for none) and the
        // expected extra value. For example, moment/detail/5 must open
        // XstMessageMomentItemActivity with extra "data" set to "5".
        String[][] routes = {
                {"punch_in", PunchInActivity.class.getName(), null, null},
                {"moment/message_list", XstMessageMomentActivity.class.getName(), "status", "0"},
                {"moment/detail/5", XstMessageMomentItemActivity.class.getName(), "data", "5"},
                {"subject/detail/1", ProjectDetailShareActivity.class.getName(), "project_id", "1"},
                {"conference/detail/2", ConferenceDetailShareActivity.class.getName(), "project_id", "2"},
                {"competition/detail/3", CompetitionDetailShareActivity.class.getName(), "project_id", "3"},
                {"topic/detail/1", TopicDiscussActivity.class.getName(), "topic_id", "1"},
                {"message_box", XstMessageBoxActivity.class.getName(), null, null},
                {"lottery/nowhere", HomePageActivity.class.getName(), null, null}, // a link no route knows: the home page
        };
        for (String[] r : routes) {
            Intent opened = openNative(r[0]);
            assertEquals(r[0], r[1], opened.getComponent().getClassName());
            // The screen is started from the service rather than from an activity, so each Intent
            // must carry FLAG_ACTIVITY_NEW_TASK.
            assertTrue(r[0], (opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            if (r[2] != null) {
                assertEquals(r[0], r[3], opened.getStringExtra(r[2]));
            }
        }
    }

    @Test
    public void aTabbarRouteSwitchesTheHomeTab() {
        // The home page is built first so that the service's tabbar route has a screen whose tabs
        // it can switch.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Fragment hall = home.getSupportFragmentManager().findFragmentByTag(HomePageActivity.tagHall);
        assertTrue(hall.isHidden());
        // A tabbar route starts no activity; the tab switch arrives through the service run next.
        assertNull(wake("xueshutong://{\"action\":\"open_native\",\"web_url\":\"tabbar/1\"}"));
        TestSupport.runWorkService();
        TestSupport.waitUntil("the hall tab", () -> !hall.isHidden());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomePageActivity.tagHomePage).isHidden());
    }

    @Test
    public void anActionNoRouteKnowsOpensNothing() {
        assertNull(wake("xueshutong://{\"action\":\"open_lottery\",\"web_url\":\"punch_in\"}"));
        // An unknown action also starts no service, unlike open_native.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Resolves the link as the system does, runs the activity it names, and returns what that started. */
    private static Intent wake(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        // The link is resolved against the manifest's intent filters, as the system would resolve
        // it.
        ResolveInfo target = app().getPackageManager().resolveActivity(view, 0);
        assertEquals(OutLinkWakeAppActivity.class.getName(), target.activityInfo.name);
        // Setting the component explicitly hands the built activity the Intent exactly as the
        // system would deliver it.
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        OutLinkWakeAppActivity wake = Robolectric.buildActivity(OutLinkWakeAppActivity.class, view).setup().get();
        assertTrue(wake.isFinishing());
        // The result is null when the activity started no screen itself, which is what the
        // open_native and unknown-action cases assert.
        return shadowOf(wake).getNextStartedActivity();
    }

    /** An open_native link: the activity hands it to BackgroundWorkService, which opens the screen. */
    private static Intent openNative(String webUrl) {
        assertNull(wake("xueshutong://{\"action\":\"open_native\",\"web_url\":\"" + webUrl + "\"}"));
        // The route reaches the service unchanged under EXTRA_NATIVE_OPEN_ACTION; moment/detail/5
        // stays moment/detail/5.
        assertEquals(webUrl, TestSupport.runWorkService().getStringExtra(BackgroundWorkService.EXTRA_NATIVE_OPEN_ACTION));
        // startedScreen polls the application's started activities, since the service starts the
        // screen.
        return TestSupport.startedScreen("the screen of " + webUrl);
    }
}
