/*
 * Signs in a WeChat user and reads their credits from the ApiServer. It then launches the home
 * screen and waits for a 5-credit rise and its toast; a second launch that day must leave the
 * credits as they were. It then taps the mine tab's invite row and checks that the WebViewActivity
 * intent carries INVITE_URL as display_url. Finally it fetches that URL over HTTP to confirm a
 * page mentioning "/m/invite" is served.
 */
package com.nortator.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.server.ApiServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first launch of the day earns the daily reward once; the mine tab's invite opens the invite page. */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardInviteJobTest {

    @Test
    public void dailyRewardOnceADayAndTheInvitePage() throws Exception {
        TestSupport.signInWithWechat("wx-mine-11106");
        // a fresh process: PreferenceUtils is a JVM-wide singleton that earlier tests' launches already marked for today
        PreferenceUtils.getInstance().init(RuntimeEnvironment.getApplication());
        // The baseline is read before the launch, so the test checks a rise of exactly 5 rather
        // than an absolute balance.
        int credits = ApiServer.user("11106").getIntValue("credits");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        TestSupport.waitUntil("the daily reward", () -> ApiServer.user("11106").getIntValue("credits") == credits + 5);
        TestSupport.waitUntil("the reward toast", () -> "每日登录 +5".equals(TestSupport.toast()));
        // a second launch the same day asks for nothing more
        Robolectric.buildActivity(HomePageActivity.class).setup();
        // Idling runs any work the second launch queued before the credits are checked again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(credits + 5, ApiServer.user("11106").getIntValue("credits"));

        TestSupport.mineTab(home).getView().findViewById(R.id.mine_ll_invite).performClick();
        // Reads the intent that the tap made home start, without running the started screen.
        Intent toInvite = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), toInvite.getComponent().getClassName());
        assertEquals(ConstantApi.INVITE_URL, toInvite.getStringExtra("display_url"));
        // Builds the web screen from that intent, so the test fails if it cannot start with this
        // URL.
        Robolectric.buildActivity(WebViewActivity.class, toInvite).setup();
        HttpURLConnection page = (HttpURLConnection) new URL(ConstantApi.INVITE_URL).openConnection();
        // The invite URL must be reachable from the test JVM and answer 200.
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("/m/invite"));
        }
    }
}
