/*
 * Drives one account through the app's screens against the test server that ApiServer exposes: a
 * WeChat sign-in from the mine tab, phone binding through the bind-phone dialog, a logout from the
 * personal info menu, and a phone sign-in that must land on the same user. A second test taps
 * confirm on the bind dialog and closes it at once, then waits for the refusal to reach the
 * dialog's tip anyway. Both tests run their confirm taps through sleepPastDoubleClick so the
 * dialog's double-tap guard does not swallow them.
 */
package com.nortator.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.activity.AccountSafeActivity;
import com.nortator.procalendar.dialog.BindPhoneDialog;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.LoginActivity;
import com.nortator.share.activity.PersonalInfoActivity;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A new WeChat user signs in from the mine tab, binds a phone (seen in account security), logs out and signs in
 * again with the phone, through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    @Test
    public void newWechatUserSignsInBindsPhoneAndLogsOut() {
        // The nano-time suffix gives every run a different WeChat uid, so the server has not seen
        // this account before and treats it as a new user.
        String uid = "wx-new-" + System.nanoTime();
        // Both properties are set before any activity is built, and the finally block clears them
        // so later tests in the same JVM do not sign in as this user.
        System.setProperty("xst.test.wechat.uid", uid);
        System.setProperty("xst.test.wechat.name", "新同学");
        try {
            HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
            Fragment mine = home.getSupportFragmentManager().findFragmentByTag(HomePageActivity.tagMine);
            // Kept from before sign-in so the later asserts show the same view being refreshed in
            // place.
            TextView nickname = mine.getView().findViewById(R.id.mine_nickname);

            // signed out: the mine tab opens the login screen for a result
            home.findViewById(R.id.ll_mine).performClick();
            // Under Robolectric the login screen is only recorded, not launched, so the test
            // builds it from the recorded intent and later hands its result back.
            ShadowActivity.IntentForResult forLogin = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
            Activity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
            login.findViewById(R.id.login_wechat).performClick();
            TestSupport.waitUntil("the WeChat sign-in", login::isFinishing);
            assertEquals(LoginActivity.RESULT_LOGIN_SUCCESS, shadowOf(login).getResultCode());
            // Home only updates its mine tab once it receives this result; without it the nickname
            // check below would still see the signed-out text.
            shadowOf(home).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);
            assertEquals("新同学", nickname.getText().toString());
            String userId = MemberManager.getInstance().getId();
            // Checks the server side too: the WeChat name was stored as the new user's nickname.
            assertEquals("新同学", ApiServer.user(userId).getString("nickname"));

            // no phone yet: the mine tab asks for one instead of opening
            home.findViewById(R.id.ll_mine).performClick();
            TestSupport.waitUntil("the bind-phone dialog", () -> TestSupport.fragment(home, BindPhoneDialog.class) != null);
            BindPhoneDialog bind = TestSupport.fragment(home, BindPhoneDialog.class);
            // The tab did not switch: the dialog opened on top of whatever home was already
            // showing.
            assertFalse(mine.isVisible());
            TextView phone = bind.getView().findViewById(R.id.dialog_top);
            TextView code = bind.getView().findViewById(R.id.dialog_left);
            TextView tip = bind.getView().findViewById(R.id.dialog_tip);
            // Builds an 11-digit number from the uid, so each run binds a different phone. For
            // example, a hash of -5 gives floorMod 99999995 and the mobile 13999999995. A negative
            // hash cannot add a minus sign, because floorMod keeps the result between 0 and
            // 99999999.
            String mobile = "139" + String.format("%08d", Math.floorMod(uid.hashCode(), 100000000));
            phone.requestFocus();
            phone.setText(mobile);
            bind.getView().findViewById(R.id.dialog_right).performClick();
            TestSupport.waitUntil("the SMS code", () -> ApiServer.smsCode(mobile) != null);
            String right = ApiServer.smsCode(mobile);
            // Chooses a code that is sure to differ from the real one: 000000, or 111111 when the
            // real code happens to be 000000.
            String wrong = right.equals("000000") ? "111111" : "000000";

            code.setText(wrong);
            // The previous tap on the dialog was the get-code button, so this wait keeps the two
            // taps apart.
            sleepPastDoubleClick();
            bind.getView().findViewById(R.id.dialog_bottom).performClick();
            TestSupport.waitUntil("the refusal", () -> tip.getText().toString().contains("验证码错误"));
            // A wrong code must leave the phone unverified on the server and the dialog still open
            // for another try.
            assertEquals(0, ApiServer.user(userId).getIntValue("mobile_checked"));
            assertTrue(bind.isAdded());

            code.setText(right);
            sleepPastDoubleClick();
            bind.getView().findViewById(R.id.dialog_bottom).performClick();
            // The dialog removes itself only once the binding succeeds, so its removal marks the
            // end of the request.
            TestSupport.waitUntil("the bound phone", () -> !bind.isAdded());
            JSONObject stored = ApiServer.user(userId);
            assertEquals(mobile, stored.getString("mobile"));
            assertEquals(1, stored.getIntValue("mobile_checked"));

            // now the mine tab opens and shows the nickname
            TestSupport.mineTab(home);
            assertEquals("新同学", nickname.getText().toString());

            // log out from the personal info screen's menu
            mine.getView().findViewById(R.id.mine_toolbar).performClick();
            // Picks up the PersonalInfoActivity that the toolbar tap started and builds it.
            BaseMenuActivity personal = TestSupport.next(home, PersonalInfoActivity.class).get();
            assertTrue(TestSupport.shows(personal, "新同学"));

            // its account security shows the bound phone, and the level that the binding raised
            personal.findViewById(R.id.info_ll_account).performClick();
            AccountSafeActivity safe = TestSupport.next(personal, AccountSafeActivity.class).get();
            TextView phoneRow = safe.findViewById(R.id.tv_bind_phone);
            // Masks the middle of the number. For 13912345678 the row reads "139" + "****" +
            // "45678", which is substring(6).
            assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(6), phoneRow.getText().toString());
            TextView level = safe.findViewById(R.id.base_left);
            // The level arrives after the screen opens, so the test waits for it instead of
            // reading it once.
            TestSupport.waitUntil("the security level", () -> "安全等级：中".contentEquals(level.getText()));
            personal.findViewById(R.id.base_menu).performClick();
            // The pop_login item in the menu's popup is the logout action; the popup exists only
            // after the base_menu tap above.
            personal.popupWindow.getContentView().findViewById(R.id.pop_login).performClick();
            TestSupport.waitUntil("the logout", () -> !MemberManager.getInstance().isMemberValid());
            // The nickname view kept from the first sign-in now falls back to the not-logged-in
            // string.
            assertEquals(home.getString(R.string.user_not_login), nickname.getText().toString());

            // signed out again: the mine tab asks for a login, and the bound phone signs the same user in
            home.findViewById(R.id.ll_mine).performClick();
            ShadowActivity.IntentForResult again = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), again.intent.getComponent().getClassName());
            Activity byPhone = Robolectric.buildActivity(LoginActivity.class, again.intent).setup().get();
            ((TextView) byPhone.findViewById(R.id.login_phone)).setText(mobile);
            // This asks the server for a fresh code, which replaces any code smsCode returns for
            // the same mobile.
            byPhone.findViewById(R.id.login_get_code).performClick();
            TestSupport.waitUntil("the login SMS code", () -> ApiServer.smsCode(mobile) != null);
            ((TextView) byPhone.findViewById(R.id.login_code)).setText(ApiServer.smsCode(mobile));
            byPhone.findViewById(R.id.login_submit).performClick();
            TestSupport.waitUntil("the phone sign-in", byPhone::isFinishing);
            assertEquals(LoginActivity.RESULT_LOGIN_SUCCESS, shadowOf(byPhone).getResultCode());
            assertTrue(MemberManager.getInstance().isMemberValid());
            // The phone sign-in must resolve to the account the WeChat sign-in created, not to a
            // new one.
            assertEquals(userId, MemberManager.getInstance().getId());
        } finally {
            System.clearProperty("xst.test.wechat.uid");
            System.clearProperty("xst.test.wechat.name");
        }
    }

    @Test
    public void theBindDialogClosedBeforeItsRefusalTakesItQuietly() {
        // Unlike the first test, TestSupport.home signs in and opens home in one step.
        HomePageActivity home = TestSupport.home("wx-new-" + System.nanoTime()).get();
        home.findViewById(R.id.ll_mine).performClick();
        TestSupport.waitUntil("the bind-phone dialog", () -> TestSupport.fragment(home, BindPhoneDialog.class) != null);
        BindPhoneDialog bind = TestSupport.fragment(home, BindPhoneDialog.class);
        TextView tip = bind.getView().findViewById(R.id.dialog_tip);
        ((TextView) bind.getView().findViewById(R.id.dialog_top)).setText("13900000000");
        sleepPastDoubleClick();
        bind.getView().findViewById(R.id.dialog_bottom).performClick();
        // closed at once, before the answer is handled
        bind.getView().findViewById(R.id.dialog_close).performClick();
        // Applies the dialog's removal now, so the refusal is certain to arrive after the dialog
        // is gone.
        home.getSupportFragmentManager().executePendingTransactions();
        assertFalse(bind.isAdded());
        // The tip view is read after the dialog has been removed: the late answer must still be
        // handled and shown there, not dropped with an exception.
        TestSupport.waitUntil("the refusal", () -> tip.getText().toString().contains("验证码错误"));
    }

    /** The dialog drops a second tap on its confirm button within DoubleUtils' window. */
    private static void sleepPastDoubleClick() {
        try {
            // 350 ms passes each time; a shorter pause risks the confirm tap being taken for a
            // double click.
            Thread.sleep(350);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }
}
