package com.nortator.xst.activity;

import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static com.nortator.xst.fragment.infomation.InfoScreens.clickText;
import static com.nortator.xst.fragment.infomation.InfoScreens.runUntil;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favorites of seed user 10903 (孙悦), who collected post 902 and topic 2: the list, each item opens, an uncollected post drops. */
@RunWith(RobolectricTestRunner.class)
public class XstInfoCollectJobTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void favoritesListOpenEachItemAndDropWhatIsUncollected() {
        HomePageActivity home = InfoScreens.home("wx-info-10903");
        home.findViewById(R.id.ll_mine).performClick();
        InfoScreens.settle(300);
        home.findViewById(R.id.mine_ll_favorite).performClick();
        XstInfoCollectActivity favorites = InfoScreens.next(home, XstInfoCollectActivity.class);
        waitUntil("the favorites", () -> shows(favorites, "你的第一篇论文是怎么发表的？") && shows(favorites, "青年学者论坛报名开启"));
        View root = favorites.getWindow().getDecorView();

        clickText(root, "你的第一篇论文是怎么发表的？");
        Intent topic = shadowOf(favorites).getNextStartedActivity();
        assertEquals(TopicDiscussActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2", topic.getStringExtra("topic_id"));

        // the post opens; uncollected there, it drops from the list when the article closes
        clickText(root, "青年学者论坛报名开启");
        ResearchInfoActivity article = InfoScreens.next(favorites, ResearchInfoActivity.class);
        View poster = article.findViewById(R.id.base_poster);
        waitUntil("the article", () -> poster.isSelected());
        poster.performClick();
        InfoScreens.clickInDialog(article, TwoChoiceEnsureDialog.class, R.id.dialog_right);
        runUntil("uncollected", () -> !poster.isSelected());
        assertFalse(ApiServer.user("10903").getJSONArray("collected_posts").contains("902"));
        article.findViewById(R.id.base_cancel).performClick();
        runUntil("the row dropped", () -> !shows(favorites, "青年学者论坛报名开启"));
        assertEquals(true, shows(favorites, "你的第一篇论文是怎么发表的？"));
    }
}
