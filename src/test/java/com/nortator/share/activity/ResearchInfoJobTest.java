/*
 * Opens the article "学术会议海报制作指南" (post 903) from the info tab and checks each of its actions
 * against InfoTopicRoutes and ApiServer. These are the counted view, a like and its undo, a
 * collect and its confirmed undo, related posts and the share link. The last action is the dice,
 * which loads another post, adds credits and pays a red pack into the user's bills. The steps
 * share one activity and build on each other: after the dice, the activity's post is the rolled
 * one, which is why the final collect lands on a different id. Server values are read before an
 * action and compared after it, so each check measures only that step.
 */
package com.nortator.share.activity;

import static com.nortator.xst.TestSupport.findContaining;
import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static com.nortator.xst.fragment.infomation.InfoScreens.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.dialog.BottomMoreOptionsDialog;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.ConstantApi;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.dialog.LotteryReadAwardDialog;
import com.nortator.xst.fragment.infomation.InfoScreens;
import com.nortator.xst.server.ApiServer;
import com.nortator.xst.server.InfoTopicRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An article opened from the info tab by seed user 10901 (陈静): views, like, collect, related posts, share, the dice. */
@RunWith(RobolectricTestRunner.class)
public class ResearchInfoJobTest {

    @Test
    public void articleCountsLikesCollectsRecommendsSharesAndRollsTheDice() {
        // The baseline is read before the article opens, so the +1 check measures only this visit.
        int reads = InfoTopicRoutes.storedPost("903").getIntValue("read_count");
        ResearchInfoActivity article = InfoScreens.article(TestSupport.home("wx-info-10901").get(), 2, "学术会议海报制作指南");
        TextView likes = article.findViewById(R.id.thumbup_num);
        assertEquals("周洋", ((TextView) article.findViewById(R.id.base_top)).getText().toString());
        assertEquals("3", likes.getText().toString());
        // The admin edit control stays hidden for this user.
        assertEquals(View.GONE, article.findViewById(R.id.admin_edit).getVisibility());
        waitUntil("the view counted", () -> InfoTopicRoutes.storedPost("903").getIntValue("read_count") == reads + 1);

        // like, and take it back
        likes.performClick();
        // One click takes the count from 3 to 4 and selects the view; a second click brings it
        // back to 3 and unselects it.
        waitUntil("the like", 200, () -> "4".contentEquals(likes.getText()) && likes.isSelected());
        assertTrue(ApiServer.user("10901").getJSONArray("voted_posts").contains("903"));
        likes.performClick();
        waitUntil("the like taken back", 200, () -> "3".contentEquals(likes.getText()) && !likes.isSelected());
        // The stored upvote_count is back to "3", which shows the undo reached the server and not
        // just the label.
        assertEquals("3", InfoTopicRoutes.storedPost("903").getString("upvote_count"));

        // collect, and uncollect after the confirmation
        View poster = article.findViewById(R.id.base_poster);
        poster.performClick();
        waitUntil("collected", 200, poster::isSelected);
        assertTrue(ApiServer.user("10901").getJSONArray("collected_posts").contains("903"));
        poster.performClick();
        // Uncollecting asks for a confirmation first, and only its right button goes on to remove
        // the post.
        clickInDialog(article, TwoChoiceEnsureDialog.class, R.id.dialog_right);
        waitUntil("uncollected", 200, () -> !poster.isSelected());
        assertFalse(ApiServer.user("10901").getJSONArray("collected_posts").contains("903"));

        // once the page has loaded, related posts of the same category follow it
        WebView web = article.findViewById(R.id.base_display);
        // Loading does not finish on its own under Robolectric, so the client's onPageFinished is
        // called by hand with the last loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        waitUntil("the related posts", () -> shows(article, "相关资讯推荐") && shows(article, "国际机器学习大会投稿须知"));

        // share through the system sheet: the post's link
        article.findViewById(R.id.base_menu).performClick();
        waitUntil("the options", () -> TestSupport.fragment(article, BottomMoreOptionsDialog.class) != null);
        TestSupport.settle(300);
        RecyclerView shareRow = TestSupport.fragment(article, BottomMoreOptionsDialog.class).getView().findViewById(R.id.top_recycler);
        // The "更多" entry is last in the share row, so the row is scrolled to its end and settled
        // before the entry is looked up.
        shareRow.scrollToPosition(shareRow.getAdapter().getItemCount() - 1);
        TestSupport.settle(300);
        TestSupport.click(findContaining(shareRow, "更多"));
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text handed to the system chooser is the host URL followed by "/m/post?id=903".
        assertEquals(ConstantApi.getHostUrl() + "/m/post?id=903", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // the dice: another post to read, credits, then a red pack that goes to the user's bills
        JSONObject before = ApiServer.user("10901");
        article.findViewById(R.id.text_lottery_read).performClick();
        View redPack = article.findViewById(R.id.view_red_pack);
        // The red pack is ready once it is visible and has a tag set.
        waitUntil("the red pack", 200, () -> redPack.getVisibility() == View.VISIBLE && redPack.getTag() != null);
        assertEquals(before.getIntValue("credits") + 9, ApiServer.user("10901").getIntValue("credits"));
        redPack.performClick();
        waitUntil("the award", () -> TestSupport.fragment(article, LotteryReadAwardDialog.class) != null);
        TestSupport.settle(300);
        assertNotNull(findContaining(TestSupport.fragment(article, LotteryReadAwardDialog.class).getView(), "0.66元"));
        // Bills are doubles, so they are compared with a tolerance of 0.001.
        assertEquals(before.getDoubleValue("bills") + 0.66, ApiServer.user("10901").getDoubleValue("bills"), 0.001);

        // the poster collects the post that the dice brought, not the one the screen was opened with
        String rolled = article.post.getId();
        assertFalse("903".equals(rolled));
        poster.performClick();
        waitUntil("the rolled post collected", 200, () -> ApiServer.user("10901").getJSONArray("collected_posts").contains(rolled));
        // Post 903 stays uncollected, which shows the poster acted only on the rolled post.
        assertFalse(ApiServer.user("10901").getJSONArray("collected_posts").contains("903"));
    }
}
