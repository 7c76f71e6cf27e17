/*
 * Covers the project detail's more menu for user 10701 on one project title: sharing with a reward
 * on return, mailing the project, the upload prompt that copies a link, and the feedback topic.
 * controllerOf taps the title on the home feed and returns the detail's controller. loaded waits
 * until the detail's data is in, and more opens the menu and taps an entry, so every test calls
 * them in that order. The share test keeps the controller so it can pause and resume the detail,
 * since the reward follows the return to the screen. Server effects are checked as changes against
 * values read first: credits in ApiServer and the size of DetailRoutes' outbox.
 */
package com.nortator.share.activity;

import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.dialog.BottomMoreOptionsDialog;
import com.nortator.share.dialog.OfferProjectDialog;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.activity.TopicDiscussActivity;
import com.nortator.xst.server.ApiServer;
import com.nortator.xst.server.DetailRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Share: the more menu shares the project through the Umeng stand-in (reward on return), mails it, offers the upload and opens feedback. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    private static final String TITLE = "青年人才托举工程项目";

    /** Opens the project from home and taps this entry of its more menu. */
    static ProjectDetailShareActivity more(ProjectDetailShareActivity detail, String entry) {
        detail.findViewById(R.id.base_share).performClick();
        TestSupport.settle();
        BottomMoreOptionsDialog menu = TestSupport.fragment(detail, BottomMoreOptionsDialog.class);
        assertNotNull(menu);
        // Entries are polled for, since the menu fills in its project entries only after it
        // appears.
        waitUntil("the menu's " + entry, 50, () -> TestSupport.findContaining(menu.getView(), entry) != null);
        TestSupport.click(TestSupport.findContaining(menu.getView(), entry));
        return detail;
    }

    /**
     * Waits until projectBean is set and the bottom label shows either "加入课题" or "已加入", so the
     * test holds whatever join state the user is in.
     */
    static ProjectDetailShareActivity loaded(ActivityController<?> c) {
        ProjectDetailShareActivity detail = (ProjectDetailShareActivity) c.get();
        // the more menu offers the project's entries only once its detail is in
        waitUntil("the project detail", () -> detail.projectBean != null
                && (TestSupport.shows(detail, "加入课题") || TestSupport.shows(detail, "已加入")));
        return detail;
    }

    @Test
    public void projectSharedToWechatEarnsTheRewardOnReturn() {
        // The share is run with both storage permissions already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomePageActivity home = DetailScreens.home();
        int credits = ApiServer.user("10701").getIntValue("credits");
        // The controller is kept, not just the activity, so the detail's lifecycle can be driven
        // below.
        ActivityController<?> screen = controllerOf(home);
        ProjectDetailShareActivity detail = loaded(screen);

        more(detail, "分享到微信");
        TestSupport.settle(1000);
        // WeChat takes the screen and gives it back; the detail reports the share
        screen.pause().resume();
        TestSupport.settle(1200);
        // Sharing adds 2 credits, and the toast is the reward_share_project string formatted with
        // the same 2.
        waitUntil("the reward", () -> ApiServer.user("10701").getIntValue("credits") == credits + 2);
        String toast = String.format(detail.getString(R.string.reward_share_project), 2);
        waitUntil("the reward toast", () -> TestSupport.toast().contains(toast));
    }

    @Test
    public void projectIsMailedToTheCheckedAddress() {
        HomePageActivity home = DetailScreens.home();
        // The outbox size is read first, so the new mail is found at index sent.
        int sent = DetailRoutes.outbox().size();
        ProjectDetailShareActivity detail = more(loaded(controllerOf(home)), "发送至电脑");
        waitUntil("the mail", () -> DetailRoutes.outbox().size() == sent + 1);
        JSONObject mail = DetailRoutes.outbox().getJSONObject(sent);
        // The mail goes to the address checked for this user and carries subject id 701.
        assertEquals("chenjing@pku.example", mail.getString("to"));
        assertEquals("701", mail.getString("subject_id"));
        waitUntil("the mail toast", () -> TestSupport.toast().contains("邮件已发送"));
    }

    @Test
    public void uploadPromptCopiesTheLinkAndFeedbackOpensTheTopic() {
        HomePageActivity home = DetailScreens.home();
        ProjectDetailShareActivity detail = more(loaded(controllerOf(home)), "上传课题");
        OfferProjectDialog offer = TestSupport.fragment(detail, OfferProjectDialog.class);
        assertNotNull(offer);
        // The prompt's bottom button copies the reward_share_project link text, here reward string
        // dialog_offer_project_link, to the clipboard and shows a toast.
        offer.getView().findViewById(R.id.dialog_bottom).performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(detail.getString(R.string.dialog_offer_project_link), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(TestSupport.toast().contains("链接已复制"));

        // Feedback opens TopicDiscussActivity for topic "4", whose title appears once the topic
        // has loaded.
        more(detail, "建议反馈");
        TopicDiscussActivity feedback = TestSupport.next(detail, TopicDiscussActivity.class).get();
        assertEquals("4", feedback.getIntent().getStringExtra("topic_id"));
        waitUntil("the feedback topic", () -> TestSupport.shows(feedback, "意见反馈：你希望我们改进什么？"));
    }

    /**
     * Taps the project title on the home feed and returns the controller of the detail it starts.
     */
    private static ActivityController<?> controllerOf(HomePageActivity home) {
        DetailScreens.tap(home, TITLE);
        return TestSupport.next(home, ProjectDetailShareActivity.class);
    }
}
