/*
 * Runs the hall tab end to end against the seeded server data. The test opens the projects page,
 * scrolls until the load-more footer reports the last page, and refreshes by calling the
 * fragment's onRefresh. It then opens a project, a conference and a competition and checks the
 * started intent. openHall and showPage are public so other job tests can reach the hall the same
 * way. The fixed screen size decides how many rows are bound at once, and so which texts find can
 * see.
 */
package com.nortator.xst.fragment.hall;

import static com.nortator.xst.TestSupport.find;
import static com.nortator.xst.TestSupport.fragment;
import static com.nortator.xst.TestSupport.settle;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.activity.ConferenceDetailShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hall tab: the seeded user 10601 (黄磊, wx-hall-10601) has no tag filter, so every item of each kind is listed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HallJobTest {

    /** Signs in with the WeChat identity and opens the hall tab of the home screen. */
    public static HomePageActivity openHall(String wechatUid) {
        // home(...).get() gives the signed-in home screen. The hall tab is then chosen through the
        // bottom navigation's base_left button.
        HomePageActivity home = TestSupport.home(wechatUid).get();
        home.findViewById(R.id.bottom_nav).findViewById(R.id.base_left).performClick();
        settle();
        return home;
    }

    /** Shows the hall's page of that index (0 projects, 1 conferences, 2 competitions). */
    public static void showPage(HomePageActivity home, int index) {
        // Selects a page through the hall fragment's own pager, then settles so that page's
        // fragment has a view.
        ViewPager pager = fragment(home, HallMainFragment.class).getView().findViewById(R.id.base_pager);
        pager.setCurrentItem(index);
        settle();
    }

    /** Opens the row showing the title and returns the activity it starts. */
    private static Intent open(HomePageActivity home, View page, String title) {
        // Fails with a message when no bound row shows the title, for example when it has not been
        // scrolled into view.
        View v = find(page, title);
        assertNotNull("no row shows " + title, v);
        // Climbs from the text view to its enclosing rl_container row, the view that is clicked.
        // The loop assumes such an ancestor exists.
        while (v.getId() != R.id.rl_container) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Takes the next intent the home activity started. It is null if the click started
        // nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void hallListsEachKindToTheLastPageRefreshesAndOpensDetails() {
        HomePageActivity home = openHall("wx-hall-10601");
        HallProjectFragment projects = fragment(home, HallProjectFragment.class);
        View page = projects.getView();
        waitUntil("the projects", () -> find(page, "国家自然科学基金面上项目") != null);

        // load more: scrolled to the end, the footer loads and then tells there is no more
        RecyclerView list = page.findViewById(R.id.base_recycler);
        // Scrolls to the last adapter position, the footer row, so the footer starts loading the
        // next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        waitUntil("the loading footer", () -> find(page, "加载中…") != null);
        // Lets 1600 ms of looper time pass so the footer's load can finish before waiting for the
        // end text.
        settle(1600);
        waitUntil("the last page", () -> find(page, "没有更多了") != null);

        // pull to refresh: reloads, and the footer can load again
        list.scrollToPosition(0);
        settle();
        SwipeRefreshLayout refresh = page.findViewById(R.id.base_refresh);
        projects.onRefresh(); // what the layout calls once pulled down (its pull gesture does not finish under Robolectric)
        // onRefresh turns the spinner on at once, so the wait below truly sees the reload finish.
        assertTrue(refresh.isRefreshing());
        waitUntil("the reloaded list", () -> !refresh.isRefreshing() && find(page, "国家自然科学基金面上项目") != null);
        // After the reload the adapter state is back to STATE_EMPTY rather than the no-more state
        // reached above.
        assertEquals(HallBaseAdapter.STATE_EMPTY, projects.getAdapter().getState());

        Intent detail = open(home, page, "北京市社会科学基金一般项目");
        assertEquals(ProjectDetailShareActivity.class.getName(), detail.getComponent().getClassName());
        // Extras are passed as strings, so the id is compared as "2".
        assertEquals("2", detail.getStringExtra("project_id"));

        showPage(home, 1);
        View conferences = fragment(home, HallConferenceFragment.class).getView();
        waitUntil("the conferences", () -> find(conferences, "中国教育学会年会") != null);
        Intent conference = open(home, conferences, "中国教育学会年会");
        assertEquals(ConferenceDetailShareActivity.class.getName(), conference.getComponent().getClassName());
        assertEquals("2", conference.getStringExtra("project_id"));

        showPage(home, 2);
        View competitions = fragment(home, HallCompetitionFragment.class).getView();
        waitUntil("the competitions", () -> find(competitions, "全国大学生数学建模竞赛") != null);
        Intent competition = open(home, competitions, "全国大学生数学建模竞赛");
        assertEquals(CompetitionDetailShareActivity.class.getName(), competition.getComponent().getClassName());
        assertEquals("1", competition.getStringExtra("project_id"));
    }
}
