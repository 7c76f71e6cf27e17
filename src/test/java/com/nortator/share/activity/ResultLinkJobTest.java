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
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortator.procalendar.dialog.OfferPublishLinkDialog;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.dialog.OfferCompetitionPublishLinkDialog;
import com.nortator.xst.minebox.BoxMainContainerFragment;
import com.nortator.xst.minebox.BoxTotalFragment;
import com.nortator.xst.server.DetailRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 7, result links: from the box, an ended item's detail takes a publicity link; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class ResultLinkJobTest {

    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    /** Opens the box tab, switches its first page to the ended items and, from it, the detail of the item with this title. */
    static Activity fromBox(HomePageActivity home, String title) {
        // the bottom bar's box tab (the hall's filter button carries the same id)
        home.findViewById(R.id.bottom_nav).findViewById(R.id.base_right).performClick();
        DetailScreens.settle();
        ViewPager pager = DetailScreens.dialog(home, BoxMainContainerFragment.class).getView().findViewById(R.id.base_pager);
        pager.setCurrentItem(0);
        DetailScreens.settle();
        DetailScreens.runUntil("the box", () -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView() != null);
        BoxTotalFragment box = (BoxTotalFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        View total = box.getView();
        // the box's own first loads (ongoing items) must be in before the filter switches, or a late one replaces the ended list
        idle(box);
        total.findViewById(R.id.status_switch).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.popup_bottom).performClick();
        idle(box);
        DetailScreens.runUntil("the ended list", () -> box.titleBar.getText().toString().contains("结束"));
        DetailScreens.click(DetailScreens.scrollTo(total, title));
        return DetailScreens.start(home);
    }

    /** Lets the box's requests in flight answer (spinner and skeleton gone, then a little longer). */
    private static void idle(BoxTotalFragment box) {
        DetailScreens.runUntil("the box loaded", () -> !box.refreshLayout.isRefreshing() && box.skeletonView.getVisibility() != View.VISIBLE);
        DetailScreens.idleFor(500);
        DetailScreens.runUntil("the box loaded", () -> !box.refreshLayout.isRefreshing() && box.skeletonView.getVisibility() != View.VISIBLE);
    }

    /** Sends the link through the dialog the ended detail's bottom button opens; returns the dialog. */
    static <T extends Fragment> T offer(FragmentActivity detail, Class<T> dialogClass, String link) {
        T dialog = DetailScreens.dialog(detail, dialogClass);
        ((TextView) dialog.getView().findViewById(R.id.dialog_center)).setText(link);
        dialog.getView().findViewById(R.id.dialog_bottom).performClick();
        DetailScreens.settle();
        return dialog;
    }

    @Test
    public void projectResultLinkIsSentAndShownAndAnEmptyOneRefused() {
        String link = "https://www.example.edu.cn/gs/702";
        HomePageActivity home = DetailScreens.home();
        ProjectDetailShareActivity detail = (ProjectDetailShareActivity) fromBox(home, "高校思想政治工作研究项目");
        Button bottom = detail.findViewById(R.id.base_bottom);
        waitUntil("the ended detail", () -> "已结束".equals(bottom.getText().toString()));
        bottom.performClick();
        DetailScreens.settle();

        OfferPublishLinkDialog dialog = offer(detail, OfferPublishLinkDialog.class, "  ");
        assertTrue(DetailScreens.toast().contains("链接不能为空"));
        assertTrue(dialog.isAdded());
        assertEquals("", DetailRoutes.item("subject", "702").getString("public_location"));

        offer(detail, OfferPublishLinkDialog.class, link);
        waitUntil("the link stored", () -> link.equals(DetailRoutes.item("subject", "702").getString("public_location")));
        waitUntil("the dialog closed", () -> !dialog.isAdded());

        // the detail opened again shows the result and opens it
        ProjectDetailShareActivity again = (ProjectDetailShareActivity) fromBox(DetailScreens.home(), "高校思想政治工作研究项目");
        Button result = again.findViewById(R.id.base_bottom);
        waitUntil("the result button", () -> "查看公示结果".equals(result.getText().toString()));
        result.performClick();
        Intent web = shadowOf(again).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("display_url"));
    }

    @Test
    public void competitionResultLinkIsSentAndShownAndAnEmptyOneRefused() {
        String link = "https://www.example.edu.cn/jg/702";
        HomePageActivity home = DetailScreens.home();
        FragmentActivity detail = (FragmentActivity) fromBox(home, "全国大学生电子设计竞赛");
        Button bottom = detail.findViewById(R.id.base_bottom);
        waitUntil("the ended detail", () -> "已结束".equals(bottom.getText().toString()));
        bottom.performClick();
        DetailScreens.settle();

        OfferCompetitionPublishLinkDialog dialog = offer(detail, OfferCompetitionPublishLinkDialog.class, "");
        assertTrue(DetailScreens.toast().contains("链接不能为空"));
        assertTrue(dialog.isAdded());
        assertEquals("", DetailRoutes.item("competition", "702").getString("publish_url"));

        offer(detail, OfferCompetitionPublishLinkDialog.class, link);
        waitUntil("the link stored", () -> link.equals(DetailRoutes.item("competition", "702").getString("publish_url")));
        waitUntil("the dialog closed", () -> !dialog.isAdded());

        Activity again = fromBox(DetailScreens.home(), "全国大学生电子设计竞赛");
        Button result = again.findViewById(R.id.base_bottom);
        waitUntil("the result button", () -> "查看公示结果".equals(result.getText().toString()));
        assertTrue(shows(again, "查看公示结果"));
        result.performClick();
        Intent web = shadowOf(again).getNextStartedActivity();
        assertNotNull(web);
        assertEquals(link, web.getStringExtra("display_url"));
    }
}
