/*
 * Drives a signed-in account from the moments message list into a link moment's detail page. It
 * checks that the page shows the moment text, its comment and the reply, takes a like, refuses a
 * blank comment, posts a real one and opens the link. Content appears later than the activity
 * setup, so each check waits through waitUntil. The steps share the item activity and must run in
 * order, since the like count and comment list build on earlier steps.
 */
package com.nortator.xst.moments;

import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.activity.XstMessageMomentActivity;
import com.nortator.xst.activity.XstMessageMomentItemActivity;
import com.nortator.xst.server.MomentsMessageRoutes;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 周洁 (11003) opens 孙强's link moment 1002 from his reply to her comment, likes it and comments on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TimelineMomentsItemJobTest {

    @Test
    public void linkMomentShowsCommentsTakesLikesAndComments() {
        // Sign-in comes first, so every later request and assertion runs as this account.
        TestSupport.signInWithWechat("wx-j10c-uid");
        // the moments messages, as the message box's summary row opens them
        XstMessageMomentActivity messages = Robolectric.buildActivity(XstMessageMomentActivity.class).setup().get();
        waitUntil("孙强's reply", () -> shows(messages, "回复了您的评论") && shows(messages, "不客气，一起加油"));
        // Tapping the reply only records an intent under Robolectric. The next two steps take that
        // intent and build the item activity from it, so its extras reach the page.
        TestSupport.click(TestSupport.findContaining(messages.getWindow().getDecorView(), "不客气，一起加油"));
        Intent itemIntent = shadowOf(messages).getNextStartedActivity();
        AppCompatActivity item = Robolectric.buildActivity(XstMessageMomentItemActivity.class, itemIntent).setup().get();
        waitUntil("the link moment", () -> shows(item, "国家自然科学基金委发布年度项目指南"));
        assertTrue(shows(item, "这篇申报指南值得一读"));
        assertTrue(shows(item, "周洁：收藏了，谢谢分享"));
        assertTrue(shows(item, "孙强 回复 周洁：不客气，一起加油"));

        // a like counts once the stand-in took it
        TextView upvote = item.findViewById(R.id.adapter_item_status);
        // The count starts at zero. The wait passes only once it reads one, and the selected state
        // then marks the like as this account's own.
        assertEquals("0", upvote.getText().toString());
        upvote.performClick();
        waitUntil("the like", () -> "1".equals(((TextView) item.findViewById(R.id.adapter_item_status)).getText().toString()));
        assertTrue(item.findViewById(R.id.adapter_item_status).isSelected());

        // 更多 opens the comment box; a blank comment cannot be sent, a comment shows under the moment
        item.findViewById(R.id.moments_item_operate).performClick();
        // Idling the main looper for 700 ms lets the comment dialog open before its fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        TimelineCommentsDialog dialog = TestSupport.fragment(item, TimelineCommentsDialog.class);
        assertNotNull("the comment box", dialog);
        EditText input = (EditText) dialog.getView().findViewWithTag("comments_inputs");
        // Input that is only spaces must leave the send button disabled. Real text is then entered
        // and sent.
        input.setText("   ");
        assertTrue(!dialog.getView().findViewById(R.id.dialog_ensure).isEnabled());
        input.setText("已转给课题组");
        dialog.getView().findViewById(R.id.dialog_ensure).performClick();
        waitUntil("the new comment", () -> shows(item, "周洁：已转给课题组"));
        // The server's first moment message for the author's id 11002 must carry the comment as
        // its summary and the moment id 1002 as its object.
        JSONObject toAuthor = MomentsMessageRoutes.momentMessagesOf("11002").getJSONObject(0);
        assertEquals("已转给课题组", toAuthor.getString("summary"));
        assertEquals("1002", toAuthor.getString("object_id"));

        // the link opens in the web view
        item.findViewById(R.id.adapter_item_detail).performClick();
        // Only the end of the URL is asserted, so any host passes as long as the path and query
        // are the post's.
        Intent web = shadowOf(item).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(WebViewActivity.EXTRA_DISPLAY_URL).endsWith("/m/post?id=1"));
    }
}
