/*
 * Checks the assets screen opened from the mine tab for the seeded user 11103. The screen is a
 * pager of three pages: red packets, coins and lottery cards. Each page loads a summary at the top
 * and a list from the server. For each page the test waits for the top's figures, scrolls the
 * page's list to its last row, and then waits for particular rows.
 */
package com.nortator.xst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mine tab's assets: red packets, coins and lottery cards, each with its top and its list. */
@RunWith(RobolectricTestRunner.class)
public class MineAssetsJobTest {

    @Test
    public void redPacketsCoinsAndCardsShowTheirTopsAndLists() {
        HomePageActivity home = TestSupport.home("wx-mine-11103").get();
        TestSupport.mineTab(home).getView().findViewById(R.id.mine_ll_assets).performClick();
        XstMineAssetsActivity assets = TestSupport.next(home, XstMineAssetsActivity.class).get();
        ViewPager pager = assets.findViewById(R.id.base_pager);
        assertEquals(3, pager.getAdapter().getCount());

        // red packets: total, withdrawn, available, then the bills
        TestSupport.waitUntil("the red packet top", () -> TestSupport.shows(assets, "红包明细"));
        // texts().contains needs a whole text equal to "6.80", while shows would also accept it
        // inside a longer text.
        assertTrue(TestSupport.texts(assets).contains("6.80"));
        assertTrue(TestSupport.shows(assets, "4.30") && TestSupport.shows(assets, "2.50"));
        scrollDown(assets, 0);
        TestSupport.waitUntil("the bills", () -> TestSupport.shows(assets, "评论红包"));

        // Switching pages makes the pager create the next page's fragment, which then loads its
        // own data.
        pager.setCurrentItem(1);
        TestSupport.waitUntil("the coin top", () -> TestSupport.texts(assets).contains("40"));
        scrollDown(assets, 1);
        TestSupport.waitUntil("the coins", () -> TestSupport.shows(assets, "兑换抽奖卡") && TestSupport.shows(assets, "每日签到"));

        pager.setCurrentItem(2);
        // The exact match matters here: shows would accept any text that contains a 3.
        TestSupport.waitUntil("the card top", () -> TestSupport.texts(assets).contains("3"));
        scrollDown(assets, 2);
        TestSupport.waitUntil("the lottery cards", () -> TestSupport.shows(assets, "连续签到奖励"));
    }

    /** Scrolls the tab's list to its last row, as a user swipes up. */
    private static void scrollDown(XstMineAssetsActivity activity, int tab) {
        // The page is picked by a tag ending in ':' followed by the tab index; findFirst().get()
        // throws NoSuchElementException when that page has not been created.
        Fragment page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getTag() != null && f.getTag().endsWith(":" + tab)).findFirst().get();
        RecyclerView list = page.getView().findViewById(R.id.base_recycler);
        // The wait needs more than two items, so the list holds rows beyond its top before it is
        // scrolled.
        TestSupport.waitUntil("the list", () -> list.getAdapter().getItemCount() > 2);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // idle runs only the tasks already due, so the layout from the scroll happens before the
        // caller's wait begins.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
