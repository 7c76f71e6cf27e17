/*
 * Checks the hall's tag filter screen from end to end. It opens the filter from the hall's
 * right-hand button and changes the chosen tags. After saving, it checks both the filter stored on
 * the seeded server user and the hall list that reloads afterwards. The projects part saves twice,
 * first keeping one subject and then switching it to another. The second save leaves the list
 * empty. A last save on the conferences page shows that page has its own filter.
 */
package com.nortator.xst.fragment.hall;

import static com.nortator.xst.TestSupport.clickText;
import static com.nortator.xst.TestSupport.find;
import static com.nortator.xst.TestSupport.fragment;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.ProjectFilterActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hall's tag filter: the seeded user 10604 (邓超, wx-filter-10604) starts with no filter, so every tag is chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ProjectFilterJobTest {

    /** Opens the filter from the hall's filter button, as the hall builds it. */
    private static ProjectFilterActivity openFilter(HomePageActivity home, String tag) {
        // The filter activity is started by the home screen, so TestSupport.next fetches it from
        // the home activity's started intents.
        fragment(home, HallMainFragment.class).getView().findViewById(R.id.base_right).performClick();
        ProjectFilterActivity filter = TestSupport.next(home, ProjectFilterActivity.class).get();
        // The tags arrive asynchronously, so the screen is returned only once the given tag text
        // shows.
        waitUntil("the tags", () -> find(filter.getWindow().getDecorView(), tag) != null);
        return filter;
    }

    private static void click(ProjectFilterActivity filter, String text) {
        clickText(filter.getWindow().getDecorView(), text);
    }

    @Test
    public void chosenTagsAreSavedAndTheHallListsOnlyTheirItemsOrNone() {
        HomePageActivity home = HallJobTest.openHall("wx-filter-10604");
        View projects = fragment(home, HallProjectFragment.class).getView();
        waitUntil("the projects", () -> find(projects, "北京市社会科学基金一般项目") != null);

        // every tag chosen: clear the national and provincial groups and 教育部, then choose 自然科学
        ProjectFilterActivity filter = openFilter(home, "自然科学");
        // The same label is clicked twice, once for each of the two groups that start fully
        // chosen.
        click(filter, "取消全选");
        click(filter, "取消全选");
        click(filter, "教育部");
        click(filter, "自然科学");
        filter.findViewById(R.id.filter_save).performClick();
        // Finishing the filter activity is the sign that the save went through.
        waitUntil("the saved filter", filter::isFinishing);
        // The stored subject filter is a JSON array text holding the chosen tag ids, here only id
        // 1.
        assertEquals("[1]", ApiServer.user("10604").getJSONObject("tag_filters").getString("subject"));
        // The hall reloads after the save. A project outside the chosen subject disappears, and a
        // project inside it stays.
        waitUntil("the filtered hall", () -> find(projects, "北京市社会科学基金一般项目") == null);
        assertNotNull(find(projects, "国家自然科学基金面上项目"));

        // reopened, the filter shows the saved choice; 社会科学 alone leaves the hall empty
        filter = openFilter(home, "自然科学");
        // The select-all label showing again means some group is no longer fully chosen, which
        // matches the saved choice.
        assertNotNull(find(filter.getWindow().getDecorView(), "全选"));
        click(filter, "自然科学");
        // Clicking a chosen tag removes it and clicking another adds it, so only id 4 is saved.
        click(filter, "社会科学");
        filter.findViewById(R.id.filter_save).performClick();
        waitUntil("the saved filter", filter::isFinishing);
        assertEquals("[4]", ApiServer.user("10604").getJSONObject("tag_filters").getString("subject"));
        // No project matches the new subject, so the list shows its empty-state text.
        waitUntil("the empty hall", () -> find(projects, "暂无相关课题") != null);
        assertNull(find(projects, "国家自然科学基金面上项目"));

        // the conference tab has its own filter
        HallJobTest.showPage(home, 1);
        View conferences = fragment(home, HallConferenceFragment.class).getView();
        waitUntil("the conferences", () -> find(conferences, "全国计算机视觉学术年会") != null);
        // The filter opened from the conference page shows that page's tags. Removing one of them
        // hides the conferences carrying it.
        filter = openFilter(home, "信息技术");
        click(filter, "信息技术");
        filter.findViewById(R.id.filter_save).performClick();
        waitUntil("the saved filter", filter::isFinishing);
        waitUntil("the filtered conferences", () -> find(conferences, "全国计算机视觉学术年会") == null);
        assertNotNull(find(conferences, "中国教育学会年会"));
    }
}
