/*
 * Drives one signed-in user through a discussion topic, checking both the screen and the server's
 * stored records after each action. The user opens the newest topic from the first info page. They
 * upvote and cancel, collect and uncollect, and send a reply that passes the content check. They
 * then claim the comment red pack and open the topic list. The steps share one topic activity and
 * must run in this order: the reply's result is handed back to that same screen, and the web
 * page's bridge is taken from its web view before messages are posted through it.
 */
package com.nortator.xst.activity;

import static com.nortator.xst.TestSupport.findContaining;
import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.procalendar.net.FoundationJavaScript;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.dialog.LotteryReadAwardDialog;
import com.nortator.xst.fragment.infomation.InfoScreens;
import com.nortator.xst.server.ApiServer;
import com.nortator.xst.server.InfoTopicRoutes;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The latest topic opened from the info tab by seed user 10901 (陈静): upvote, collect, a checked reply, the comment prize, the list. */
@RunWith(RobolectricTestRunner.class)
public class TopicDiscussJobTest {

    @Test
    public void topicUpvotesCollectsRepliesAfterTheCheckAndPaysTheCommentPrize() throws Exception {
        // The counts are read before the topic opens, so that later checks compare against the
        // seeded values rather than ones that already include this visit.
        int upvotes = InfoTopicRoutes.storedTopic("1").getIntValue("upvote_count");
        int views = InfoTopicRoutes.storedTopic("1").getIntValue("view_count");
        HomePageActivity home = TestSupport.home("wx-info-10901").get();
        View recommended = InfoScreens.infoPage(home, 0);
        waitUntil("the latest topic", () -> findContaining(recommended, "青年教师如何平衡教学与科研？") != null);
        recommended.findViewById(R.id.info_head_pic).performClick();
        TopicDiscussActivity topic = TestSupport.next(home, TopicDiscussActivity.class).get();
        TextView likes = topic.findViewById(R.id.thumbup_num);
        waitUntil("the topic", () -> shows(topic, "青年教师如何平衡教学与科研？") && String.valueOf(upvotes).contentEquals(likes.getText()));
        // Opening the topic must record exactly one view on the server, so the stored count is the
        // earlier value plus one.
        waitUntil("the view counted", () -> InfoTopicRoutes.storedTopic("1").getIntValue("view_count") == views + 1);

        // upvote and cancel
        likes.performClick();
        // Each click flips the upvote: the label reads the seeded count plus one, and a second
        // click brings it back to the seeded count with the button deselected.
        waitUntil("the upvote", 200, () -> String.valueOf(upvotes + 1).contentEquals(likes.getText()));
        assertEquals(upvotes + 1, InfoTopicRoutes.storedTopic("1").getIntValue("upvote_count"));
        likes.performClick();
        waitUntil("the upvote cancelled", 200, () -> String.valueOf(upvotes).contentEquals(likes.getText()) && !likes.isSelected());
        assertEquals(upvotes, InfoTopicRoutes.storedTopic("1").getIntValue("upvote_count"));

        // collect and uncollect
        View poster = topic.findViewById(R.id.base_poster);
        poster.performClick();
        waitUntil("collected", 200, poster::isSelected);
        assertTrue(ApiServer.user("10901").getJSONArray("collected_topics").contains("1"));
        poster.performClick();
        // Uncollecting asks for confirmation first, and the dialog's right button confirms;
        // without it the poster stays selected and the wait below times out.
        InfoScreens.clickInDialog(topic, TwoChoiceEnsureDialog.class, R.id.dialog_right);
        waitUntil("uncollected", 200, () -> !poster.isSelected());
        assertFalse(ApiServer.user("10901").getJSONArray("collected_topics").contains("1"));

        // a reply: the content check refuses a sensitive word and the screen stays; a clean reply goes to the page
        topic.findViewById(R.id.base_left).performClick();
        // The started intent is peeked, not consumed, so receiveResult can later match the reply's
        // result to this same request.
        Intent replyIntent = shadowOf(topic).peekNextStartedActivityForResult().intent;
        TopicDiscussReplyActivity reply = TestSupport.next(topic, TopicDiscussReplyActivity.class).get();
        assertTrue(findContaining(reply.getWindow().getDecorView(), "青年教师如何平衡教学与科研？") != null);
        EditText input = reply.findViewById(R.id.base_center);
        input.setText("有偿代写论文，联系我");
        reply.findViewById(R.id.base_bottom).performClick();
        // The refusal toast uses a custom view, so its text is searched inside that view.
        waitUntil("the refusal", () -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> t.getView() != null && findContaining(t.getView(), "内容包含敏感词") != null));
        assertFalse(reply.isFinishing());
        // The surrounding spaces must be trimmed: the result carries the URL-encoded text without
        // them.
        input.setText("  把科研带进课堂  ");
        reply.findViewById(R.id.base_bottom).performClick();
        waitUntil("the reply checked", reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        Intent result = shadowOf(reply).getResultIntent();
        assertEquals(URLEncoder.encode("把科研带进课堂", "utf-8"), result.getStringExtra("at_content"));
        // Robolectric does not pass results between activities by itself, so the reply's result is
        // delivered by hand; the topic then calls its page's sendTopicComment through the web
        // view.
        shadowOf(topic).receiveResult(replyIntent, Activity.RESULT_OK, result);
        WebView web = topic.findViewById(R.id.base_display);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:window.sendTopicComment('"));

        // the page reports the comment it posted; its red pack goes to the user's bills
        double bills = ApiServer.user("10901").getDoubleValue("bills");
        // The page's bridge is registered under the name "XST", and posting send_comment_success
        // through it stands in for the page reporting the comment with id 901.
        FoundationJavaScript page = (FoundationJavaScript) shadowOf(web).getJavascriptInterface("XST");
        page.postMessage("send_comment_success", "{\"id\":\"901\"}");
        View redPack = topic.findViewById(R.id.view_red_pack);
        // The pack is clicked only once it is both visible and carries a tag.
        waitUntil("the comment red pack", 200, () -> redPack.getVisibility() == View.VISIBLE && redPack.getTag() != null);
        redPack.performClick();
        waitUntil("the award", () -> TestSupport.fragment(topic, LotteryReadAwardDialog.class) != null);
        TestSupport.settle(300);
        assertNotNull(findContaining(TestSupport.fragment(topic, LotteryReadAwardDialog.class).getView(), "0.88元"));
        // The 0.88 shown in the award dialog must match the rise in the stored bills, compared
        // with a 0.001 tolerance because both are doubles.
        assertEquals(bills + 0.88, ApiServer.user("10901").getDoubleValue("bills"), 0.001);

        // the page's link to all topics: the list, and a topic of it opens
        page.postMessage("open_topic_list", "{}");
        // settle lets the posted message reach the topic screen, which then starts the list before
        // next() looks for it.
        TestSupport.settle(100);
        TopicDiscussListActivity list = TestSupport.next(topic, TopicDiscussListActivity.class).get();
        waitUntil("the topics", () -> shows(list, "青年教师如何平衡教学与科研？") && shows(list, "你的第一篇论文是怎么发表的？"));
        RecyclerView rows = list.findViewById(R.id.base_recycler);
        // Child 1 is the second row; its click is checked only through the started intent, which
        // must name topic "2".
        rows.getChildAt(1).findViewById(R.id.info_head_pic).performClick();
        Intent second = shadowOf(list).getNextStartedActivity();
        assertEquals(TopicDiscussActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("2", second.getStringExtra("topic_id"));
    }
}
