/*
 * Two admin flows for a seeded admin user. In the first, an article from info page 1 shows the
 * edit button. The editor preselects the post's category, and saving a new top-level choice stores
 * category 3 with parent 0 for post 906. In the second, the signed-out info tab has three pages,
 * and signing in while the app runs adds a fourth page with the review queue. A queued post is
 * passed with a second-level category and stored as post 951. The next queued post is ignored
 * after confirmation and never appears in the store.
 */
package com.nortator.xst.admin;

import static com.nortator.xst.TestSupport.click;
import static com.nortator.xst.TestSupport.findContaining;
import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.fragment.infomation.InfoMainContainerFragment;
import com.nortator.xst.fragment.infomation.InfoScreens;
import com.nortator.xst.server.InfoTopicRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Seed user 10902 (周洋) is an admin: the article offers the edit screen, the info tab a review queue once signed in. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobTest {

    @Test
    public void adminRecategorisesAPostFromItsArticle() {
        ResearchInfoActivity article = InfoScreens.article(TestSupport.home("wx-info-10902").get(), 1, "科研绘图软件入门");
        View edit = article.findViewById(R.id.admin_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        AdminInfoEditActivity editor = TestSupport.next(article, AdminInfoEditActivity.class).get();
        TextView chosen = editor.findViewById(R.id.base_right);
        // Before anything is clicked, the chosen label must already show the post's current
        // category.
        waitUntil("the categories, with the post's own", () -> shows(editor, "科研工具") && "课题申报".contentEquals(chosen.getText()));

        click(findContaining(editor.getWindow().getDecorView(), "科研工具"));
        assertEquals("科研工具", chosen.getText().toString());
        editor.findViewById(R.id.base_bottom).performClick();
        waitUntil("saved", editor::isFinishing);
        JSONObject post = InfoTopicRoutes.storedPost("906");
        // A top-level category is stored with parent id "0".
        assertEquals("3", post.getString("cate_id"));
        assertEquals("0", post.getString("cate_parent_id"));
    }

    @Test
    public void adminPassesOneQueuedPostWithASecondLevelCategoryAndIgnoresTheNext() {
        // signed out, the info tab has no review page; the admin's sign-in while the app runs adds it
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.home_info).performClick();
        TestSupport.settle();
        ViewPager pages = TestSupport.fragment(home, InfoMainContainerFragment.class).getView().findViewById(R.id.base_pager);
        // Three pages while signed out; after the admin signs in, the review queue is index 3, the
        // fourth page.
        assertEquals(3, pages.getAdapter().getCount());
        TestSupport.signInWithWechat("wx-info-10902");
        InfoScreens.infoPage(home, 0); // the rebuilt pages are the new adapter's own
        View queue = InfoScreens.infoPage(home, 3);
        waitUntil("the review queue", () -> findContaining(queue, "待审：高校科研经费管理新规解读") != null);
        click(findContaining(queue, "待审：高校科研经费管理新规解读"));
        AdminInfoReviewActivity review = TestSupport.next(home, AdminInfoReviewActivity.class).get();
        waitUntil("the queued post", () -> review.findViewById(R.id.base_bottom).getVisibility() == View.VISIBLE && shows(review, "课题申报"));

        // a category with children: the second screen picks 申报经验
        click(findContaining(review.getWindow().getDecorView(), "课题申报"));
        // Peeked rather than consumed, so receiveResult below can match the second screen's result
        // to this request.
        Intent pick = shadowOf(review).peekNextStartedActivityForResult().intent;
        SelectSecondCategoryActivity second = TestSupport.next(review, SelectSecondCategoryActivity.class).get();
        click(findContaining(second.getWindow().getDecorView(), "申报经验"));
        // Back press is what returns the pick: the result must be RESULT_OK before it is handed to
        // the review screen.
        second.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        shadowOf(review).receiveResult(pick, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        // The label still shows the first-level name; the second-level choice only shows in the
        // stored category id 12.
        assertEquals("课题申报", ((TextView) review.findViewById(R.id.base_right)).getText().toString());

        review.findViewById(R.id.base_bottom).performClick();
        // Passing stores the queued post under id 951 with the child category's id.
        waitUntil("passed", () -> InfoTopicRoutes.storedPost("951") != null && InfoTopicRoutes.storedPost("951").getString("cate_id").equals("12"));
        assertEquals("高校科研经费管理新规解读", InfoTopicRoutes.storedPost("951").getString("title"));

        // the next queued post comes up; it is ignored after the confirmation
        waitUntil("the next queued post", 200, () -> review.findViewById(R.id.repeat_info).getVisibility() == View.VISIBLE);
        // base_share acts as the ignore action on this screen; after the dialog's right button
        // confirms it, post 952 must be absent from the store.
        review.findViewById(R.id.base_share).performClick();
        InfoScreens.clickInDialog(review, TwoChoiceEnsureDialog.class, R.id.dialog_right);
        waitUntil("ignored", () -> InfoTopicRoutes.storedPost("952") == null);
        assertNull(InfoTopicRoutes.storedPost("952"));
    }
}
