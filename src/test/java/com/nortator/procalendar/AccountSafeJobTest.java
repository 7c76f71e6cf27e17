/*
 * Drives the account-security screen end to end under Robolectric. The test reaches the screen
 * from the home screen through the mine tab and the personal-info page, then binds an email, binds
 * and unbinds QQ, and opens the password page. Each step clicks a row and waits for the dialog or
 * label that results. It then checks both the visible status text and the record that ApiServer
 * holds for user 11102. Two system properties give the QQ identity the binding is expected to
 * report, and a finally block clears them so other tests in the same JVM never see them.
 */
package com.nortator.procalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.activity.AccountSafeActivity;
import com.nortator.procalendar.dialog.BindEmailDialog;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.PersonalInfoActivity;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Account security from the mine tab: bind an email and resend its mail, bind and unbind QQ, the password page. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeJobTest {

    @Test
    public void emailQqAndPasswordPage() {
        // These are set before anything is clicked. The QQ checks below expect both the bound
        // label and the record's qq_nickname to carry this same name.
        System.setProperty("xst.test.qq.uid", "qq-mine-11102");
        System.setProperty("xst.test.qq.name", "小敏");
        try {
            HomePageActivity home = TestSupport.home("wx-mine-11102").get();
            // The toolbar click leads to the personal-info page, and that page's account row leads
            // to the security screen. Each hop is picked up with TestSupport.next from the
            // activity before it.
            TestSupport.mineTab(home).getView().findViewById(R.id.mine_toolbar).performClick();
            PersonalInfoActivity info = TestSupport.next(home, PersonalInfoActivity.class).get();
            info.findViewById(R.id.info_ll_account).performClick();
            AccountSafeActivity safe = TestSupport.next(info, AccountSafeActivity.class).get();
            TextView emailStatus = safe.findViewById(R.id.tv_bind_email);
            TextView qqStatus = safe.findViewById(R.id.tv_bind_qq);
            // Both rows start unbound and show the same go-bind label. The steps below rely on
            // user 11102 starting with nothing bound.
            assertEquals("去绑定", emailStatus.getText().toString());
            assertEquals("去绑定", qqStatus.getText().toString());

            // email: entered in the dialog, kept unverified, a mail sent; asking again resends it
            safe.findViewById(R.id.rl_bind_email).performClick();
            // The dialog appears asynchronously, so the test polls for the fragment rather than
            // looking it up at once. Every dialog below is handled with the same wait-then-fetch
            // pattern.
            TestSupport.waitUntil("the email dialog", () -> TestSupport.fragment(safe, BindEmailDialog.class) != null);
            BindEmailDialog emailDialog = TestSupport.fragment(safe, BindEmailDialog.class);
            ((TextView) emailDialog.getView().findViewById(R.id.base_center)).setText("wumin@tsinghua.example");
            emailDialog.getView().findViewById(R.id.dialog_bottom).performClick();
            // Confirming the address opens a second dialog about verification. Its right button
            // closes the flow, and only after that is the status label checked.
            TestSupport.waitUntil("the verify dialog", () -> TestSupport.fragment(safe, TwoChoiceEnsureDialog.class) != null);
            TestSupport.fragment(safe, TwoChoiceEnsureDialog.class).getView().findViewById(R.id.dialog_right).performClick();
            // The label shows the address with a pending-verification suffix, while the record
            // keeps email_checked at 0.
            assertEquals("wumin@tsinghua.example（待验证）", emailStatus.getText().toString());
            // The server record counts sent mails. After the first binding, email_mails is 1 and
            // email_checked is 0, so the address is stored but not yet verified.
            JSONObject user = ApiServer.user("11102");
            assertEquals("wumin@tsinghua.example", user.getString("email"));
            assertEquals(0, user.getIntValue("email_checked"));
            assertEquals(1, user.getIntValue("email_mails"));
            // Tapping the row again while the address is unverified sends another mail, taking the
            // counter from 1 to 2. The verify dialog then shows again and is dismissed with its
            // right button.
            safe.findViewById(R.id.rl_bind_email).performClick();
            TestSupport.waitUntil("the resent mail", () -> ApiServer.user("11102").getIntValue("email_mails") == 2);
            TestSupport.waitUntil("the verify dialog", () -> TestSupport.fragment(safe, TwoChoiceEnsureDialog.class) != null);
            TestSupport.fragment(safe, TwoChoiceEnsureDialog.class).getView().findViewById(R.id.dialog_right).performClick();

            // QQ: bound through the Umeng stand-in, then unbound after the confirm dialog
            safe.findViewById(R.id.rl_bind_qq).performClick();
            // The label changes only once the binding completes, so the test waits on its text:
            // the nickname followed by an unbind hint.
            TestSupport.waitUntil("the QQ binding", () -> qqStatus.getText().toString().equals("小敏（解绑）"));
            assertEquals(1, ApiServer.user("11102").getIntValue("qq_binded"));
            assertEquals("小敏", ApiServer.user("11102").getString("qq_nickname"));
            // Binding QQ also sets the record's security_level, which is checked here.
            assertEquals("高", ApiServer.user("11102").getString("security_level"));
            // A tap on a bound row asks for confirmation before unbinding. Only the dialog's right
            // button unbinds, after which the label returns to the unbound text and qq_binded
            // drops to 0.
            safe.findViewById(R.id.rl_bind_qq).performClick();
            TestSupport.waitUntil("the unbind dialog", () -> TestSupport.fragment(safe, TwoChoiceEnsureDialog.class) != null);
            TestSupport.fragment(safe, TwoChoiceEnsureDialog.class).getView().findViewById(R.id.dialog_right).performClick();
            TestSupport.waitUntil("the QQ unbinding", () -> qqStatus.getText().toString().equals("去绑定"));
            assertEquals(0, ApiServer.user("11102").getIntValue("qq_binded"));

            // password: the forgotten-password page opens in the web view
            safe.findViewById(R.id.rl_bind_pwd).performClick();
            // The password row starts an activity for a result, so the intent is read with
            // getNextStartedActivityForResult. The request code is how AccountSafeActivity
            // recognises the return.
            ShadowActivity.IntentForResult toPage = shadowOf(safe).getNextStartedActivityForResult();
            assertEquals(AccountSafeActivity.REQUEST_CODE_RESET_PWD, toPage.requestCode);
            assertEquals(ConstantApi.FORGET_PASSWORD_URL, toPage.intent.getStringExtra("display_url"));
            // The web page is built from the captured intent. Its title is waited for because the
            // page loads asynchronously.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, toPage.intent).setup().get();
            assertNotNull(page);
            TestSupport.waitUntil("the page title", () -> TestSupport.shows(page, "设置密码"));
        } finally {
            // Clearing these in finally means a failed assertion cannot leave the QQ identity set
            // for later tests in the same JVM.
            System.clearProperty("xst.test.qq.uid");
            System.clearProperty("xst.test.qq.name");
        }
    }
}
