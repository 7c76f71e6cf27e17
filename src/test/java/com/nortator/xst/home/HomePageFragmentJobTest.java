/*
 * Runs the home feed end to end as a seeded user with joined items and recent punch-ins. openHome
 * signs in and waits until the topic and punch sections have arrived. The test checks each
 * section's text and that the punch card opens PunchInActivity. It then scrolls the feed to
 * activity rows, opens one project detail, and uses "查看更多活动" to switch to the hall tab. The tall
 * screen qualifier lets more feed rows be bound at once.
 */
package com.nortator.xst.home;

import static com.nortator.xst.TestSupport.clickText;
import static com.nortator.xst.TestSupport.fragment;
import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.fragment.hall.HallMainFragment;
import com.nortator.xst.punchin_lottery.PunchInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home feed of the seeded user 10501 (陈静): joined subject 1, conference 1 and competition 1, punched in the last two days. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomePageFragmentJobTest {

    /** Signs in as 陈静 and opens the home screen the splash opens, once its feed has arrived. */
    static HomePageActivity openHome() {
        HomePageActivity home = TestSupport.home("wx-home-uid").get();
        // Waits for both the topic title and the punch card text before the first assertions.
        waitUntil("the home feed", () -> shows(home, "青年教师如何平衡教学与科研？") && shows(home, "已连续签到"));
        TestSupport.settle();
        return home;
    }

    @Test
    public void feedShowsEverySectionAndOpensDetailsAndTabs() {
        HomePageActivity home = openHome();
        // banner search word, punch card, my schedules, latest topic, news, activities
        assertTrue(shows(home, "国家自然科学基金"));
        // The streak count of two and the not-punched-today line both come from the seeded
        // punch-ins.
        assertTrue(shows(home, "已连续签到2天"));
        assertTrue(shows(home, "今日未签到"));
        assertTrue(shows(home, "距离竞赛报名截止"));
        assertTrue(shows(home, "56人正在讨论"));
        assertTrue(shows(home, "如何写好课题申报书的研究基础部分"));
        // the punch card opens the punch page, whose topic strip comes from RANDOM_TOPIC_URL
        clickText(home.getWindow().getDecorView(), "立即签到");
        PunchInActivity punchPage = TestSupport.next(home, PunchInActivity.class).get();
        // Either text is accepted, so the check passes on whichever topic the strip shows.
        waitUntil("the random topics", () -> shows(punchPage, "你的第一篇论文是怎么发表的？") || shows(punchPage, "56人正在讨论"));

        RecyclerView feed = home.findViewById(R.id.base_recycler);
        scrollTo(home, feed, "挑战杯全国大学生课外学术科技作品竞赛");
        // The feed is rewound so the second search starts from the top instead of where the first
        // one stopped.
        feed.scrollToPosition(0);
        scrollTo(home, feed, "北京市社会科学基金一般项目");

        // an activity opens its detail
        clickText(home.getWindow().getDecorView(), "北京市社会科学基金一般项目");
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ProjectDetailShareActivity.class.getName(), detail.getComponent().getClassName());
        // The project id travels as the string extra "2".
        assertEquals("2", detail.getStringExtra("project_id"));

        // "view more" activities switches to the hall tab
        scrollTo(home, feed, "查看更多活动");
        clickText(home.getWindow().getDecorView(), "查看更多活动");
        // The hall fragment no longer being hidden shows that the tab switch happened.
        assertFalse(fragment(home, HallMainFragment.class).isHidden());
    }

    /** Scrolls the feed down row by row until the text shows. */
    private static void scrollTo(HomePageActivity home, RecyclerView feed, String text) {
        // Stops as soon as the text shows or the rows run out. The assertion after the loop
        // reports when the text never appeared.
        for (int i = 0; i < feed.getAdapter().getItemCount() && !shows(home, text); i++) {
            feed.scrollToPosition(i);
            TestSupport.settle(100);
        }
        assertTrue("the feed shows " + text, shows(home, text));
    }
}
