/*
 * Checks the publicity-link flow on ended items with id 702, once for a project and once for a
 * competition, through one shared routine. fromBox signs in, switches the box's first page to
 * ended items and opens the detail with the given title; offer types a link into the dialog opened
 * by the detail's bottom button and submits it. The routine first submits a blank link and expects
 * a toast, an open dialog and an unchanged field in DetailRoutes. It then submits a real link and
 * waits for it to be stored and the dialog to close. Finally it reopens the detail from the box
 * and expects a result button that starts WebViewActivity with that link.
 */
package com.nortator.share.activity;

import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortator.procalendar.dialog.OfferPublishLinkDialog;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.dialog.OfferCompetitionPublishLinkDialog;
import com.nortator.xst.minebox.BoxScreens;
import com.nortator.xst.minebox.BoxTotalFragment;
import com.nortator.xst.server.DetailRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Result links: from the box, an ended item's detail takes a publicity link; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class ResultLinkJobTest {

    /**
     * Closes every screen BoxScreens opened, so each test, and each second call to fromBox, starts
     * from a fresh box.
     */
    @After
    public void closeScreens() {
        BoxScreens.closeAll();
    }

    /** Signs in as 10701, switches the box tab's first page to the ended items and opens the detail of the item with this title. */
    static <T extends Activity> T fromBox(String title, Class<T> detailType) {
        HomePageActivity home = BoxScreens.openBox(DetailScreens.UID).get();
        // Page 0 of the box screen is cast to BoxTotalFragment, whose title bar, refresh layout
        // and skeleton are read below.
        BoxTotalFragment box = (BoxTotalFragment) BoxScreens.pageFragment(home, 0);
        View total = box.getView();
        // openBox waits for the box's own first loads (ongoing items), which would replace the ended list if they came late
        total.findViewById(R.id.status_switch).performClick();
        // The status switch opens a PopupWindow, fetched as the application's latest one; its
        // popup_bottom entry picks the ended items.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.popup_bottom).performClick();
        // The list counts as ready only when the title says "结束", refreshing has stopped and the
        // skeleton is hidden.
        waitUntil("the ended list", 50, () -> box.titleBar.getText().toString().contains("结束")
                && !box.refreshLayout.isRefreshing() && box.skeletonView.getVisibility() != View.VISIBLE);
        // scrollTo finds the row with this title in the list, and clicking it starts the detail.
        TestSupport.click(DetailScreens.scrollTo(total, title));
        return TestSupport.next(home, detailType).get();
    }

    /** Sends the link through the dialog the ended detail's bottom button opens; returns the dialog. */
    static <T extends Fragment> T offer(FragmentActivity detail, Class<T> dialogClass, String link) {
        // The dialog must already be showing; offer writes the link into dialog_center and submits
        // with dialog_bottom.
        T dialog = TestSupport.fragment(detail, dialogClass);
        ((TextView) dialog.getView().findViewById(R.id.dialog_center)).setText(link);
        dialog.getView().findViewById(R.id.dialog_bottom).performClick();
        TestSupport.settle();
        return dialog;
    }

    /**
     * The ended item 702 of this kind, opened from the box: a blank link is refused, the link is stored in the field
     * of the stand-in's item, and the detail opened again shows the result and opens it.
     */
    private static void resultLinkIsSentAndShownAndABlankOneRefused(String title, Class<? extends FragmentActivity> detailType,
            Class<? extends Fragment> dialogClass, String blank, String kind, String field, String link) {
        FragmentActivity detail = fromBox(title, detailType);
        Button bottom = detail.findViewById(R.id.base_bottom);
        waitUntil("the ended detail", () -> "已结束".equals(bottom.getText().toString()));
        // On an ended item, the "已结束" bottom button opens the link dialog.
        bottom.performClick();
        TestSupport.settle();

        // A blank link is turned away with a toast, the dialog stays added and the stored field
        // remains empty.
        Fragment dialog = offer(detail, dialogClass, blank);
        assertTrue(TestSupport.toast().contains("链接不能为空"));
        assertTrue(dialog.isAdded());
        assertEquals("", DetailRoutes.item(kind, "702").getString(field));

        offer(detail, dialogClass, link);
        // The store is polled before the dialog, since the dialog closes only after a successful
        // send.
        waitUntil("the link stored", () -> link.equals(DetailRoutes.item(kind, "702").getString(field)));
        waitUntil("the dialog closed", () -> !dialog.isAdded());

        // the detail opened again shows the result and opens it
        Activity again = fromBox(title, detailType);
        Button result = again.findViewById(R.id.base_bottom);
        waitUntil("the result button", () -> "查看公示结果".equals(result.getText().toString()));
        assertTrue(shows(again, "查看公示结果"));
        result.performClick();
        Intent web = shadowOf(again).getNextStartedActivity();
        assertNotNull(web);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The result button passes the stored link to WebViewActivity in "display_url".
        assertEquals(link, web.getStringExtra("display_url"));
    }

    @Test
    public void projectResultLinkIsSentAndShownAndAnEmptyOneRefused() {
        // The project case uses a blank made of two spaces, so whitespace alone also counts as
        // blank; its link is stored in "public_location".
        resultLinkIsSentAndShownAndABlankOneRefused("高校思想政治工作研究项目", ProjectDetailShareActivity.class,
                OfferPublishLinkDialog.class, "  ", "subject", "public_location", "https://www.example.edu.cn/gs/702");
    }

    @Test
    public void competitionResultLinkIsSentAndShownAndAnEmptyOneRefused() {
        // The competition case uses an empty string, and its link is stored in "publish_url".
        resultLinkIsSentAndShownAndABlankOneRefused("全国大学生电子设计竞赛", CompetitionDetailShareActivity.class,
                OfferCompetitionPublishLinkDialog.class, "", "competition", "publish_url", "https://www.example.edu.cn/jg/702");
    }
}
