/*
 * Follows a push message from the Umeng handler to the screen it opens. push builds a UMessage
 * with extras, hands it to ProMessageHandler and returns the newest notification the handler
 * posted; tap fires that notification's PendingIntent, runs the queued work service and returns
 * the activity intent that was started. The tests check routing by web_url, the fallback to the
 * home page or launcher screen, and that a message token's status read through
 * WebRoutes.pushedMessage turns from 0 to 1.
 */
package com.nortator.share.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.SplashActivity;
import com.nortator.xst.TestSupport;
import com.nortator.xst.activity.TopicDiscussActivity;
import com.nortator.xst.server.WebRoutes;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push shown by ProMessageHandler; its tap marks the message read on the stand-in and opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class ProMessageHandlerJobTest {

    @Test
    public void aTappedPushIsMarkedReadAndOpensItsScreen() throws Exception {
        // Status is 0 before the tap, so a 1 afterwards can only come from the tap.
        assertEquals(0, WebRoutes.pushedMessage("push-topic-1").getIntValue("status"));
        Intent opened = tap(push("topic/detail/1", "push-topic-1"));
        assertEquals(TopicDiscussActivity.class.getName(), opened.getComponent().getClassName());
        // The numeric last part of topic/detail/1 is passed on as the topic_id extra, as a string.
        assertEquals("1", opened.getStringExtra("topic_id"));
        // Marking the message read happens in the background, so the test polls until the status
        // changes instead of asserting at once.
        TestSupport.waitUntil("the message marked read", () -> WebRoutes.pushedMessage("push-topic-1").getIntValue("status") == 1);
        // No notification may remain once it has been tapped.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void aPushWithALinkNoRouteKnowsOpensTheHomePage() throws Exception {
        // This push has no token, so nothing is marked read; a link with no known route still
        // opens HomePageActivity.
        Intent opened = tap(push("lottery/nowhere", null));
        assertEquals(HomePageActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aPushWithoutExtrasOpensTheLauncherScreen() throws Exception {
        UMessage message = new UMessage();
        message.title = "学术通";
        message.text = "有新消息";
        // Neither action nor web_url is set here, and the test fires the PendingIntent without
        // running the work service yet still expects SplashActivity to be started.
        new ProMessageHandler().handleMessage(RuntimeEnvironment.getApplication(), message);
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        // The last notification in the list is the one handleMessage just posted.
        shown.get(shown.size() - 1).contentIntent.send();
        assertEquals(SplashActivity.class.getName(), TestSupport.startedScreen("the launcher screen").getComponent().getClassName());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Umeng hands the message to the handler the app set; it shows a notification. */
    private static Notification push(String webUrl, String messageToken) {
        UMessage message = new UMessage();
        message.title = "学术通";
        message.text = "专题讨论有新回复";
        Map<String, String> extra = new HashMap<>();
        extra.put("action", "open_native");
        extra.put("web_url", webUrl);
        if (messageToken != null) {
            // The token is optional; only a push that carries one has a message to mark read.
            extra.put("message_token", messageToken);
        }
        message.extra = extra;
        new ProMessageHandler().handleMessage(RuntimeEnvironment.getApplication(), message);
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        return shown.get(shown.size() - 1);
    }

    /** The user taps the notification: its PendingIntent starts BackgroundWorkService, run as the system would. */
    private static Intent tap(Notification notification) throws Exception {
        // send fires the PendingIntent as the tap would; runWorkService then runs the queued
        // service within the test so that its screen start can be observed.
        notification.contentIntent.send();
        TestSupport.runWorkService();
        return TestSupport.startedScreen("the message's screen");
    }
}
