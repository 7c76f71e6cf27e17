/*
 * Runs the punch-in journey for a fixed WeChat account: the splash downloads card backgrounds
 * through a service, then opens home. From the mine tab the user punches in, taking the streak
 * from 3 to 4 days for 20 credits and 2 lottery cards. The user then shares today's card as an
 * image and spends one card on the lottery wheel, reached from the assets screen's card tab after
 * the home punch card has shown the same count. Each step checks both the screen text and the user
 * record that ApiServer holds for id 11104. The home controller is kept so home can be paused and
 * resumed after the punch screen closes.
 */
package com.nortator.xst.punchin_lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.procalendar.service.DownloadResourceService;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.PersonalInfoActivity;
import com.nortator.share.activity.SplashActivity;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.activity.XstMineAssetsActivity;
import com.nortator.xst.server.ApiServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * From the start, punch in from the mine tab through the day's missions (the 4th day in a row earns 20
 * credits and 2 cards), share the day's card on a downloaded background, then draw with a card.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchInJobTest {

    @Test
    public void punchInTodayThenDrawALotteryCard() {
        // the splash downloads the punch cards' backgrounds, then opens home
        TestSupport.signInWithWechat("wx-mine-11104");
        // The splash starts the download service but Robolectric does not run it, so the service
        // is built from the recorded intent.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent download = shadowOf(splash).getNextStartedService();
        assertEquals(DownloadResourceService.class.getName(), download.getComponent().getClassName());
        DownloadResourceService service = Robolectric.buildService(DownloadResourceService.class, download)
                .create().startCommand(0, 1).get();
        // The service stops itself once its downloads finish, which marks the files as complete.
        TestSupport.waitUntil("the backgrounds", () -> shadowOf(service).isStoppedBySelf());
        // Exactly two background files end up in the check-in background cache directory.
        assertEquals(2, new File(CacheUtils.getCacheRootDir(splash) + CacheUtils.CHECK_IN_BG_DIR).list().length);
        TestSupport.settle(1600);
        // The controller is kept so home can be paused and resumed later in the test.
        ActivityController<HomePageActivity> start = TestSupport.next(splash, HomePageActivity.class);
        HomePageActivity home = start.get();
        Fragment mine = TestSupport.mineTab(home);
        mine.getView().findViewById(R.id.mine_ll_punch).performClick();
        PunchInActivity punch = TestSupport.next(home, PunchInActivity.class).get();

        TestSupport.waitUntil("the punch status", () -> TestSupport.shows(punch, "今日未签到"));
        assertTrue(TestSupport.shows(punch, "已连续签到3天"));
        // 0/4 means no daily mission is done yet at the start.
        assertTrue(TestSupport.shows(punch, "0/4"));
        List<String> missions = TestSupport.texts(punch);
        assertTrue(missions.containsAll(Arrays.asList("去完善", "去签到", "去阅读", "去分享", "+20 成长值")));
        // the profile mission's 每日任务 label lies clear of its description
        assertFalse(Rect.intersects(bounds(TestSupport.find(punch.getWindow().getDecorView(), "每日任务")),
                bounds(TestSupport.find(punch.getWindow().getDecorView(), "+20 成长值"))));
        // the profile mission opens the personal info; the punch mission punches in
        TestSupport.clickText(punch.getWindow().getDecorView(), "去完善");
        assertEquals(PersonalInfoActivity.class.getName(), shadowOf(punch).getNextStartedActivity().getComponent().getClassName());
        // Read before punching in, so the check below verifies the +20 gain rather than an
        // absolute total.
        int credits = ApiServer.user("11104").getIntValue("credits");
        TestSupport.clickText(punch.getWindow().getDecorView(), "去签到");
        TestSupport.waitUntil("the punch-in", () -> TestSupport.shows(punch, "今日已签到"));
        assertTrue(TestSupport.shows(punch, "已连续签到4天"));
        assertTrue(TestSupport.shows(punch, "1/4"));
        JSONObject user = ApiServer.user("11104");
        assertEquals(credits + 20, user.getIntValue("credits"));
        assertEquals(2, user.getIntValue("lotterycards"));
        // the missions are cached for today (the home card's yyyyMMdd), so they lapse the next day
        assertTrue(MemberManager.getInstance().isSameDay("punch_mission_date", "yyyyMMdd"));

        // the same button now shares today's card: the key from punch_card_key.json, shared as a picture
        punch.findViewById(R.id.adapter_function_submit).performClick();
        AlertDialog card = (AlertDialog) ShadowDialog.getLatestDialog();
        // Runs the posted main-thread work so the card dialog's views are filled in before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        View cardView = card.findViewById(R.id.dialog_view_text).getRootView();
        assertEquals("勤", ((TextView) cardView.findViewWithTag("cards_key_left")).getText().toString());
        // the card's key is drawn again the next day
        assertTrue(MemberManager.getInstance().isSameDay("punch_key_word", "yyyyMMdd"));
        // The background image arrives after the dialog shows, so the test waits for its drawable.
        TestSupport.waitUntil("the card's background", () -> ((ImageView) cardView.findViewWithTag("cards_background")).getDrawable() != null);
        card.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share is checked through the ShareAction log: it went to the WeChat moments target
        // and carried a Bitmap.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").stream()
                .anyMatch(log -> log.msg.startsWith("share to WEIXIN_CIRCLE") && log.msg.contains("Bitmap")));

        // back home, the punch card offers the lottery, which sees the new cards
        punch.finish();
        // Puts home through pause and resume, as returning from the punch screen would, before
        // home's tab is used.
        start.pause().resume();
        home.findViewById(R.id.base_home).performClick();
        TestSupport.waitUntil("the lottery button", () -> TestSupport.find(home.getWindow().getDecorView(), "去抽奖") != null);
        TestSupport.clickText(home.getWindow().getDecorView(), "去抽奖");
        PunchLotteryActivity fromHome = TestSupport.next(home, PunchLotteryActivity.class).get();
        // The lottery opened from home sees both cards earned by today's punch-in.
        TestSupport.waitUntil("the cards", () -> TestSupport.shows(fromHome, "消消卡：2"));
        fromHome.finish();

        // the lottery, from the assets' lottery-card tab
        TestSupport.mineTab(home);
        mine.getView().findViewById(R.id.mine_ll_assets).performClick();
        XstMineAssetsActivity assets = TestSupport.next(home, XstMineAssetsActivity.class).get();
        ((ViewPager) assets.findViewById(R.id.base_pager)).setCurrentItem(2);
        TestSupport.waitUntil("the card top", () -> TestSupport.texts(assets).contains("2"));
        Fragment cardsTab = assets.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getTag() != null && f.getTag().endsWith(":2")).findFirst().get();
        RecyclerView list = cardsTab.getView().findViewById(R.id.base_recycler);
        list.getChildAt(0).findViewById(R.id.banner_pic).performClick();
        PunchLotteryActivity lottery = TestSupport.next(assets, PunchLotteryActivity.class).get();
        TestSupport.waitUntil("the wheel", () -> TestSupport.shows(lottery, "消消卡：2"));
        View wheel = lottery.findViewById(R.id.adapter_view_image);
        wheel.performClick();
        // One draw spends one card, taking the count from 2 to 1; the asserts that follow expect
        // 15 coins on screen and on the server.
        TestSupport.waitUntil("the draw", () -> TestSupport.shows(lottery, "消消卡：1"));
        assertTrue(TestSupport.shows(lottery, "金币：15"));
        user = ApiServer.user("11104");
        assertEquals(1, user.getIntValue("lotterycards"));
        assertEquals(15, user.getIntValue("coins"));
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Builds the view's on-screen rectangle from its top-left screen position plus its width
        // and height.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
