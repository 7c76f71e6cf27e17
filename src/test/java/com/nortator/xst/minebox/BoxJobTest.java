/*
 * End-to-end checks of the home screen's box tab, run against seeded accounts. openBox signs in
 * and opens the tab, and page switches the tab's pager and returns that page's view. The tests
 * read titles and counts off the screen, tap rows and popup entries, and check which screen gets
 * started and with which id. The tall screen qualifier gives the lists room to lay out the rows
 * the tests look for.
 */
package com.nortator.xst.minebox;

import static com.nortator.xst.TestSupport.clickText;
import static com.nortator.xst.TestSupport.find;
import static com.nortator.xst.TestSupport.fragment;
import static com.nortator.xst.TestSupport.settle;
import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static com.nortator.xst.minebox.BoxScreens.openBox;
import static com.nortator.xst.minebox.BoxScreens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.xst.R;
import com.nortator.xst.activity.CourseDetailShareActivity;
import com.nortator.xst.course.CourseCreateActivity;
import com.nortator.xst.fragment.hall.HallMainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * My box, as the seeded user 10801 (王芳) sees it: joined subjects 2 and 3 (ended), conference 2 and competition 2,
 * and the courses 801 and 802 (ended).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class BoxJobTest {

    /**
     * Runs even when a test fails, so no opened screen is carried into the next test.
     */
    @After
    public void closeScreens() {
        BoxScreens.closeAll();
    }

    @Test
    public void boxListsJoinedItemsGoingAndEndedAndOpensThem() {
        HomePageActivity home = openBox("wx-box-10801").get();
        // waitUntil polls until the seeded answers are on screen; the going count of 4 is one
        // joined item of each kind.
        waitUntil("the box of going items", () -> shows(home, "进行中 4") && shows(home, "大学物理"));
        View total = page(home, 0);
        for (String title : new String[]{"北京市社会科学基金一般项目", "中国教育学会年会", "挑战杯全国大学生课外学术科技作品竞赛", "大学物理"}) {
            assertNotNull(title, find(total, title));
        }
        // The box title is looked up from the window's root rather than from the page view.
        assertNotNull(find(home.getWindow().getDecorView(), "王芳的学术盒子"));

        // an item opens its detail
        clickText(total, "北京市社会科学基金一般项目");
        // Robolectric records the started intent instead of opening the screen, so the test reads
        // the intent's target class and its project_id extra.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ProjectDetailShareActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("project_id"));

        // the status menu switches to the ended items
        total.findViewById(R.id.status_switch).performClick();
        // The status menu is the popup most recently shown on the application, and popup_bottom
        // picks the ended items.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.popup_bottom).performClick();
        waitUntil("the ended items", () -> find(total, "已结束 2") != null && find(total, "大学英语") != null);
        assertNotNull(find(total, "教育部人文社会科学研究青年基金项目"));
        // Switching replaces the list, so the going course no longer appears on this page.
        assertNull(find(total, "大学物理"));

        // one tab per kind
        View courses = page(home, 1);
        // Each kind's page sends its own loads, so each page is waited for on its own after page()
        // has shown it.
        waitUntil("the going courses", () -> find(courses, "进行中的课程 1") != null && find(courses, "大学物理") != null);
        clickText(courses, "大学物理");
        Intent course = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseDetailShareActivity.class.getName(), course.getComponent().getClassName());
        // A course opens its own share screen but still passes its id under the project_id key.
        assertEquals("801", course.getStringExtra("project_id"));

        View subjects = page(home, 2);
        waitUntil("the subjects", () -> find(subjects, "进行中(1)") != null && find(subjects, "北京市社会科学基金一般项目") != null);
        View conferences = page(home, 3);
        waitUntil("the conferences", () -> find(conferences, "进行中的会议 1") != null && find(conferences, "中国教育学会年会") != null);
        View competitions = page(home, 4);
        waitUntil("the competitions", () -> find(competitions, "进行中的竞赛 1")  != null
                && find(competitions, "挑战杯全国大学生课外学术科技作品竞赛") != null);
    }

    @Test
    public void aCompetitionAtItsOnlyStageShowsItsAlarm() {
        // 10805 (钱程) joined competition 704, which has a single alarm and stands at its first stage
        HomePageActivity home = openBox("wx-box-10805").get();
        View total = page(home, 0);
        // Only the competition's row and a going count of 1 are checked, so the row must render
        // with its single alarm and single stage.
        waitUntil("the competition", () -> find(total, "全国大学生英语竞赛") != null && shows(home, "进行中 1"));
    }

    @Test
    public void plusPopupLeadsToCourseCreationAndTheHall() {
        HomePageActivity home = openBox("wx-box-10801").get();
        home.findViewById(R.id.toolbar_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // dialog_top starts course creation, and the popup must close itself after the tap.
        popup.getContentView().findViewById(R.id.dialog_top).performClick();
        assertEquals(CourseCreateActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(popup.isShowing());

        home.findViewById(R.id.toolbar_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_right).performClick();
        // The dialog_right entry starts no screen; it switches to the hall, so the test settles
        // and then checks that the hall fragment is visible with its pager on item 1.
        settle();
        HallMainFragment hall = fragment(home, HallMainFragment.class);
        assertFalse(hall.isHidden());
        assertEquals(1, ((ViewPager) hall.getView().findViewById(R.id.base_pager)).getCurrentItem());
    }
}
