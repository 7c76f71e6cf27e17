/*
 * Checks where home banners lead and how the upgrade screen answers. Each banner is built through
 * HomeBannerPicAdapter and clicked. The one tagged 2.1.0 must start UpgradingActivity. The one
 * tagged 2.0.1, whose link no route handles, must open WebViewActivity with that link. The upgrade
 * screen, built from the banner's own intent, shows a toast while Beta holds no upgrade info. Once
 * an UpgradeInfo is set, it shows a dialog with the release notes, and confirming that dialog
 * starts a view intent for the apk link. Beta's upgrade info is static, so it is cleared after
 * each test.
 */
package com.nortator.xst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.adapter.HomeBannerPicAdapter;
import com.nortator.xst.databean.HomeIndexBean;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A home banner made for a newer version opens the upgrade screen, which asks Bugly for the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class UpgradingActivityJobTest {

    /**
     * The test server's base address, fetched once for the class; the banner image and link URLs
     * and the apk link are built from it.
     */
    private static String base;

    @BeforeClass
    public static void server() {
        base = TestSupport.server();
    }

    /**
     * Upgrade info set through Beta would otherwise carry over into later tests.
     */
    @After
    public void noUpgrade() {
        Beta.setUpgradeInfo(null);
    }

    @Test
    public void aBannerForANewerVersionOffersTheUpgradeInTheAppsDialog() {
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Two banners: index 0 has version 2.1.0 and a link on the test server, and index 1 has
        // version 2.0.1 and an outside link.
        List<HomeIndexBean.BannerListsBean> banners = JSON.parseArray("[{\"banner_img\":\"" + base + "/img/b.png\","
                + "\"banner_url\":\"" + base + "/m/v3\",\"version\":\"2.1.0\"},{\"banner_img\":\"" + base + "/img/c.png\","
                + "\"banner_url\":\"https://www.example.org/nowhere\",\"version\":\"2.0.1\"}]", HomeIndexBean.BannerListsBean.class);
        // instantiateItem builds each page into a throwaway container, and clicking the returned
        // view runs that banner's click handler.
        HomeBannerPicAdapter pager = new HomeBannerPicAdapter(home, banners);
        ((View) pager.instantiateItem(new FrameLayout(home), 0)).performClick();
        Intent upgrade = shadowOf(home).getNextStartedActivity();
        assertEquals(UpgradingActivity.class.getName(), upgrade.getComponent().getClassName());
        // a banner for this version: its link, which no route knows, opens in the web view
        ((View) pager.instantiateItem(new FrameLayout(home), 1)).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example.org/nowhere", page.getStringExtra("display_url"));

        // Building the screen from the captured intent gives it exactly the extras the banner
        // click supplied.
        UpgradingActivity screen = Robolectric.buildActivity(UpgradingActivity.class, upgrade).setup().get();
        screen.findViewById(R.id.dialog_right).performClick();
        // With no upgrade info set, the ensure button only shows this toast and opens no dialog.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // The release notes passed here are the text the dialog must show, and the last argument
        // is the link the download intent must carry.
        Beta.setUpgradeInfo(new UpgradeInfo("", "2.1.0", "课程表支持导入", base + "/files/xst-2.1.0.apk"));
        screen.findViewById(R.id.dialog_right).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("课程表支持导入", ((TextView) offer.findViewById(R.id.dialog_center)).getText().toString());
        // Confirming must both dismiss the dialog and start an ACTION_VIEW intent whose data is
        // the apk link.
        offer.findViewById(R.id.dialog_right).performClick();
        assertFalse(offer.isShowing());
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(base + "/files/xst-2.1.0.apk", download.getDataString());

        screen.findViewById(R.id.base_cancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
