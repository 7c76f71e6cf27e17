/*
 * Drives the project and conference detail screens through joining and cancelling as user 10701,
 * checking both the screen and ApiServer's record of that user's joined lists. Each test opens a
 * detail from the home feed through DetailScreens and waits for the bottom button to be ready
 * before clicking it. It then polls the server store until id "701" appears, so no step rests on a
 * fixed delay alone. Cancelling goes through the share button's BottomMoreOptionsDialog and then
 * CancelJoinedProDialog's right button. The second test opens the same conference twice, so one
 * screen still offers the join after the other has used it.
 */
package com.nortator.share.activity;

import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.alibaba.fastjson.JSONArray;
import com.nortator.procalendar.dialog.BottomMoreOptionsDialog;
import com.nortator.procalendar.dialog.CancelJoinedProDialog;
import com.nortator.share.dialog.JoinProjectDialog;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Join and cancel: the item enters and leaves the user's box; joining an item already joined is refused. */
@RunWith(RobolectricTestRunner.class)
public class JoinJobTest {

    /**
     * Reads the array afresh on every call, so the polling lambdas see changes made by later
     * requests; kind is the key under "joined", here "subject" or "conference".
     */
    static JSONArray joined(String kind) {
        return ApiServer.user("10701").getJSONObject("joined").getJSONArray(kind);
    }

    @Test
    public void projectJoinedFromTheDetailShowsInTheBoxAndIsCancelled() {
        HomePageActivity home = DetailScreens.home();
        ProjectDetailShareActivity detail = DetailScreens.open(home, "青年人才托举工程项目");
        Button bottom = detail.findViewById(R.id.base_bottom);
        // The label, the enabled state and a loaded projectBean are awaited together, so the click
        // below acts on a detail whose data is in.
        waitUntil("the join button", () -> "加入课题".equals(bottom.getText().toString()) && bottom.isEnabled()
                && detail.projectBean != null);

        bottom.performClick();
        // The join is confirmed from the server store, because the button label changes only after
        // the join dialog is closed.
        waitUntil("the join", () -> joined("subject").contains("701"));
        JoinProjectDialog dialog = TestSupport.fragment(detail, JoinProjectDialog.class);
        assertNotNull(dialog);
        // The settles before and after closing the dialog let the label and the member count catch
        // up; the count goes from "0人已加入" to "1人已加入" for this one member.
        TestSupport.settle(2500);
        dialog.getView().findViewById(R.id.dialog_close).performClick();
        TestSupport.settle(3000);
        assertEquals("已加入", bottom.getText().toString());
        assertTrue(shows(detail, "1人已加入"));

        // the box opens from the detail's toolbar and holds the subject
        detail.findViewById(R.id.toolbar_project_box).performClick();
        // next gives the controller of the activity the detail started last, and get returns its
        // instance.
        Activity box = TestSupport.next(detail, Activity.class).get();
        assertTrue(box instanceof MyProjectBoxActivity);
        // Finding the title by scrolling is the check that the joined subject is listed in the
        // box.
        DetailScreens.scrollTo(box.getWindow().getDecorView(), "青年人才托举工程项目");

        // cancel through the more menu and its confirmation
        detail.findViewById(R.id.base_share).performClick();
        TestSupport.settle();
        BottomMoreOptionsDialog more = TestSupport.fragment(detail, BottomMoreOptionsDialog.class);
        TestSupport.click(TestSupport.findContaining(more.getView(), "取消参加课题"));
        CancelJoinedProDialog confirm = TestSupport.fragment(detail, CancelJoinedProDialog.class);
        confirm.getView().findViewById(R.id.dialog_right).performClick();
        // The store is polled first and the label second, since the screen updates only after the
        // cancel response.
        waitUntil("the cancel", () -> !joined("subject").contains("701"));
        waitUntil("the join button again", () -> "加入课题".equals(bottom.getText().toString()));
        assertTrue(shows(detail, "0人已加入"));
    }

    @Test
    public void joiningAConferenceAlreadyJoinedIsRefused() {
        HomePageActivity home = DetailScreens.home();
        ConferenceDetailShareActivity first = DetailScreens.open(home, "全国高等教育学术研讨会");
        // Both screens load before either one joins, so the second still shows "参加会议" after the
        // first has joined.
        ConferenceDetailShareActivity second = DetailScreens.open(home, "全国高等教育学术研讨会");
        Button firstJoin = first.findViewById(R.id.base_bottom);
        Button secondJoin = second.findViewById(R.id.base_bottom);
        waitUntil("both join buttons", () -> "参加会议".equals(firstJoin.getText().toString())
                && "参加会议".equals(secondJoin.getText().toString()));

        firstJoin.performClick();
        waitUntil("the join", () -> joined("conference").contains("701"));
        TestSupport.settle(2500);

        // the second screen still offers the join; the stand-in refuses it and the box keeps one entry
        secondJoin.performClick();
        // The refusal comes back as a toast carrying the server's message, and no
        // JoinProjectDialog opens on the second screen.
        waitUntil("the refusal", () -> TestSupport.toast().contains("你已经参加了该会议"));
        TestSupport.settle();
        assertNull(TestSupport.fragment(second, JoinProjectDialog.class));
        // Counting equal entries, rather than calling contains, shows the refused join added no
        // duplicate "701".
        assertEquals(1, joined("conference").stream().filter("701"::equals).count());

        // leave again through the first screen's more menu
        TestSupport.fragment(first, JoinProjectDialog.class).getView().findViewById(R.id.dialog_close).performClick();
        TestSupport.settle(3000);
        first.findViewById(R.id.base_share).performClick();
        TestSupport.settle();
        TestSupport.click(TestSupport.findContaining(TestSupport.fragment(first, BottomMoreOptionsDialog.class).getView(), "取消参加会议"));
        TestSupport.fragment(first, CancelJoinedProDialog.class).getView().findViewById(R.id.dialog_right).performClick();
        waitUntil("the cancel", () -> !joined("conference").contains("701"));
        assertFalse(joined("conference").contains("701"));
    }
}
