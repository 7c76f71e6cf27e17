/*
 * Walks a seeded user's message box from the home badges to the moments detail. Advancing time
 * triggers the unread poll, which lights both home badges. The box lists a subject reminder, news
 * and a moments summary. Opening the reminder starts the project screen and marks that message
 * read on the server. The moments summary opens the moments messages, and one of those opens its
 * moment. Finishing the moments screen starts MomentsMessageService, which the test runs itself;
 * after that the summary empties, the moments badge hides, and the next poll clears the message
 * badge.
 */
package com.nortator.xst.activity;

import static com.nortator.xst.TestSupport.click;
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
import android.widget.ImageView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.server.MomentsMessageRoutes;
import com.nortator.xst.service.MomentsMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The message box of the seeded user 11001 (赵敏): subject reminder 1201 unread, news 1202 read, 孙强's comment 1101 unread. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class XstMessageBoxJobTest {

    @Test
    public void badgesListsReadStateAndOpening() {
        HomePageActivity home = TestSupport.home("wx-j10-uid").get();
        BGABadgeImageView momentsBadge = home.findViewById(R.id.home_info_badge);
        BGABadgeImageView messageBadge = home.findViewById(R.id.banner_msg_point);
        // the 20 s poll of the unread counts lights both home badges
        TestSupport.settle(20000);
        waitUntil("the unread badges", () -> momentsBadge.isShowBadge() && messageBadge.isShowBadge());

        // home's message icon opens the box: the moments summary on top, then the messages
        home.findViewById(R.id.banner_msg_pic).performClick();
        XstMessageBoxActivity box = TestSupport.next(home, XstMessageBoxActivity.class).get();
        waitUntil("the message box", () -> shows(box, "课题单位截止提醒") && shows(box, "孙强评论了您的动态"));
        assertTrue(shows(box, "新资讯"));
        ImageView momentsIcon = box.findViewById(R.id.adapter_left);
        // The moments summary row must have its icon drawable set, not just its text.
        assertNotNull("the moments row's icon", momentsIcon.getDrawable());

        // a message opens its subject and is marked read
        click(findContaining(box.getWindow().getDecorView(), "课题单位截止提醒"));
        Intent detail = shadowOf(box).getNextStartedActivity();
        assertEquals(ProjectDetailShareActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("project_id"));
        // Read state is checked on the server record, where this message's status is stored as the
        // integer 1.
        waitUntil("message 1201 read", () -> MomentsMessageRoutes.message("messages", "11001", "1201").getIntValue("status") == 1);

        // the moments summary opens the moments messages; a message opens its moment
        click(findContaining(box.getWindow().getDecorView(), "孙强评论了您的动态"));
        XstMessageMomentActivity moments = TestSupport.next(box, XstMessageMomentActivity.class).get();
        waitUntil("the moments messages", () -> shows(moments, "恭喜！祝顺利立项"));
        click(findContaining(moments.getWindow().getDecorView(), "恭喜！祝顺利立项"));
        Intent itemIntent = shadowOf(moments).getNextStartedActivity();
        assertEquals("1001", itemIntent.getStringExtra("data"));
        // Moment messages keep their status as text, so it is compared as the string "1".
        waitUntil("message 1101 read", () -> "1".equals(MomentsMessageRoutes.message("moment_messages", "11001", "1101").getString("status")));
        // The moment screen is built from the captured intent, whose "data" extra holds the
        // moment's id, 1001.
        Activity item = Robolectric.buildActivity(XstMessageMomentItemActivity.class, itemIntent).setup().get();
        waitUntil("the moment", () -> shows(item, "课题申报书终于交上去了") && shows(item, "孙强：恭喜！祝顺利立项"));

        // leaving the moments messages marks them all read: the summary and the moments badge clear
        moments.finish();
        // Finishing starts MomentsMessageService; Robolectric does not run started services, so
        // the test builds the IntentService from that intent and calls handleIntent itself.
        Intent service = shadowOf(moments).getNextStartedService();
        assertEquals(MomentsMessageService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(MomentsMessageService.class, service).create().handleIntent();
        waitUntil("the empty moments summary", () -> shows(box, "暂无动态消息"));
        waitUntil("the moments badge hidden", () -> !momentsBadge.isShowBadge());
        // The moments badge clears right after the service, but the message badge clears only on
        // the next poll, so another 20 s is advanced.
        TestSupport.settle(20000);
        waitUntil("the next poll", () -> !messageBadge.isShowBadge());
        assertFalse(momentsBadge.isShowBadge());
    }
}
