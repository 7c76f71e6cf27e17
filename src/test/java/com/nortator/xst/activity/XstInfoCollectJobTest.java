/*
 * Checks the favorites screen of a seeded user who has collected one topic and one post. Both rows
 * must load; the topic row must start a topic screen for id "2". The post row opens the article,
 * where the user uncollects it with confirmation. That removes the post from the server. When the
 * article closes, only that row drops from the list and the topic row stays.
 */
package com.nortator.xst.activity;

import static com.nortator.xst.TestSupport.click;
import static com.nortator.xst.TestSupport.findContaining;
import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.fragment.infomation.InfoScreens;
import com.nortator.xst.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favorites of seed user 10903 (孙悦), who collected post 902 and topic 2: the list, each item opens, an uncollected post drops. */
@RunWith(RobolectricTestRunner.class)
public class XstInfoCollectJobTest {

    @Test
    public void favoritesListOpenEachItemAndDropWhatIsUncollected() {
        HomePageActivity home = TestSupport.home("wx-info-10903").get();
        TestSupport.mineTab(home).getView().findViewById(R.id.mine_ll_favorite).performClick();
        XstInfoCollectActivity favorites = TestSupport.next(home, XstInfoCollectActivity.class).get();
        // Both rows must be loaded before the clicks, since findContaining on the root would
        // otherwise find nothing to click.
        waitUntil("the favorites", () -> shows(favorites, "你的第一篇论文是怎么发表的？") && shows(favorites, "青年学者论坛报名开启"));
        View root = favorites.getWindow().getDecorView();

        click(findContaining(root, "你的第一篇论文是怎么发表的？"));
        // The topic row is checked only through the intent it starts; no topic screen is built.
        Intent topic = shadowOf(favorites).getNextStartedActivity();
        assertEquals(TopicDiscussActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2", topic.getStringExtra("topic_id"));

        // the post opens; uncollected there, it drops from the list when the article closes
        click(findContaining(root, "青年学者论坛报名开启"));
        ResearchInfoActivity article = TestSupport.next(favorites, ResearchInfoActivity.class).get();
        View poster = article.findViewById(R.id.base_poster);
        // Waiting for the collected state to load ensures the next click uncollects rather than
        // collects.
        waitUntil("the article", () -> poster.isSelected());
        poster.performClick();
        InfoScreens.clickInDialog(article, TwoChoiceEnsureDialog.class, R.id.dialog_right);
        waitUntil("uncollected", 200, () -> !poster.isSelected());
        assertFalse(ApiServer.user("10903").getJSONArray("collected_posts").contains("902"));
        article.findViewById(R.id.base_cancel).performClick();
        // The list must update once the article closes, and the other row must remain, so the
        // whole list is not simply cleared.
        waitUntil("the row dropped", 200, () -> !shows(favorites, "青年学者论坛报名开启"));
        assertEquals(true, shows(favorites, "你的第一篇论文是怎么发表的？"));
    }
}
