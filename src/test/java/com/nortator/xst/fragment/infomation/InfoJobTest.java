/*
 * Runs the info tab end to end as a seeded non-admin user. The test waits for the latest-topic
 * header on the first page and checks that a news post can be scrolled to. It checks that no
 * review tab appears, and which activities the header's picture and "more" button start. On the
 * category page at index 2, it scrolls to the end to load the second page. It then opens a post
 * and checks the article intent's extras. It relies on InfoScreens to select pages and to walk
 * lists row by row.
 */
package com.nortator.xst.fragment.infomation;

import static com.nortator.xst.TestSupport.findContaining;
import static com.nortator.xst.TestSupport.settle;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.activity.TopicDiscussActivity;
import com.nortator.xst.activity.TopicDiscussListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The info tab as seed user 10901 (陈静) sees it: the latest topic, news by category, the next page, taps. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobTest {

    @Test
    public void newsByCategoryPagesOnAndOpens() {
        HomePageActivity home = TestSupport.home("wx-info-10901").get();
        View recommended = InfoScreens.infoPage(home, 0);
        waitUntil("the latest topic", () -> findContaining(recommended, "青年教师如何平衡教学与科研？") != null);
        // scrollTo walks the list row by row, so this also proves the post is within the loaded
        // rows.
        assertNotNull(InfoScreens.scrollTo(recommended, "国家自然科学基金委发布年度项目指南"));
        ((RecyclerView) recommended.findViewById(R.id.base_recycler)).scrollToPosition(0);
        // Back at the top the header row is bound again, so its picture and "more" views can be
        // found and clicked.
        settle(100);
        assertNull("no review tab for a user who is no admin", findContaining(home.getWindow().getDecorView(), "审核"));

        // the latest topic: its picture opens the topic, "more" the list of topics
        recommended.findViewById(R.id.info_head_pic).performClick();
        Intent topic = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicDiscussActivity.class.getName(), topic.getComponent().getClassName());
        // The topic id travels as the string extra "1".
        assertEquals("1", topic.getStringExtra("topic_id"));
        recommended.findViewById(R.id.info_head_more).performClick();
        assertEquals(TopicDiscussListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the tab 学术会议 (category 2): five posts a page, newest first; the sixth comes with the next page
        View conferences = InfoScreens.infoPage(home, 2);
        waitUntil("page 1 of category 2", () -> findContaining(conferences, "全国计算机视觉学术年会征稿启事") != null);
        RecyclerView list = conferences.findViewById(R.id.base_recycler);
        // The first page holds five posts, and one footer row makes six adapter rows.
        assertEquals(5 + 1, list.getAdapter().getItemCount());
        assertNotNull(InfoScreens.scrollTo(conferences, "如何准备会议口头报告"));
        // A post from another category is not on this page, and scrollTo returns null after
        // walking every row.
        assertNull(InfoScreens.scrollTo(conferences, "国家自然科学基金委发布年度项目指南"));
        list.scrollToPosition(0);
        settle(100);
        // The list is rewound first and then smoothly scrolled to the footer row, so reaching the
        // end triggers the load of page 2.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(3000);
        // Page 2 adds the sixth post, so the adapter row count becomes 6 + 1.
        waitUntil("page 2 of category 2", () -> list.getAdapter().getItemCount() == 6 + 1);
        assertNotNull(InfoScreens.scrollTo(conferences, "参会差旅报销注意事项"));

        // a post opens its article
        TestSupport.click(InfoScreens.scrollTo(conferences, "国际机器学习大会投稿须知"));
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(ResearchInfoActivity.class.getName(), article.getComponent().getClassName());
        // The article intent carries the post id as a string and a display URL under the key
        // spelled "artical_display_url".
        assertEquals("901", article.getStringExtra("news_info_id"));
        assertNotNull(article.getStringExtra("artical_display_url"));
    }
}
