/*
 * Exercises WebViewActivity on top of the local test server: it opens the mine tab's invite page,
 * runs each item of the more menu, and checks that the page's WebViewClient turns known links into
 * native screens or a service call. Unknown links stay in the page. It also checks the JavaScript
 * bridge and the keyboard signals the WebView sends to the page when its height changes. The
 * option helper opens the menu and scrolls its share row when an item is off-screen, then waits
 * for the dialog to close so the next call starts from a closed menu.
 */
package com.nortator.share.activity;

import static com.nortator.xst.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebViewClient;

import com.nortator.procalendar.dialog.BottomMoreOptionsDialog;
import com.nortator.procalendar.net.FoundationJavaScript;
import com.nortator.share.ConstantApi;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.service.BackgroundWorkService;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The web page from the mine tab's invite row, its more menu, the JS bridge and the app's own links. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityJobTest {

    /**
     * Root URL of the test server, set once per class and used to build expected page addresses.
     */
    private static String base;

    @BeforeClass
    public static void server() {
        base = TestSupport.server();
    }

    @Test
    public void theInvitePageAndItsMoreMenu() {
        TestSupport.signInWithWechat();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        TestSupport.mineTab(home).getView().findViewById(R.id.mine_ll_invite).performClick();
        WebViewActivity web = TestSupport.next(home, WebViewActivity.class).get();
        ShadowWebView page = shadowOf(web.webView);
        // The page is loaded from the test server's address, while the WebView reports the public
        // invite URL; every menu action below works from that reported URL.
        assertEquals(base + "/m/invite", page.getLastLoadedUrl());
        assertEquals(ConstantApi.INVITE_URL, web.webView.getUrl());

        option(web, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ConstantApi.INVITE_URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", TestSupport.toast());

        option(web, "用浏览器打开");
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ConstantApi.INVITE_URL, browser.getDataString());

        option(web, "刷新");
        // Exactly one reload: the copy and browser actions before it must not have reloaded the
        // page.
        assertEquals(1, page.getReloadInvocations());

        option(web, "更多");
        Intent chooser = shadowOf(web).getNextStartedActivity();
        // The share action goes through a chooser, so the ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(ConstantApi.INVITE_URL, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theAppsOwnLinksOpenNativeScreensAndTheBridgeTalksToThePage() throws Exception {
        // Built directly rather than from the mine tab, with display_url naming the page to show.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("display_url", ConstantApi.INVITE_FRIENDS_URL);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebViewClient client = shadowOf(web.webView).getWebViewClient();

        // A subject link is taken over (true) and opens the project detail screen with its id
        // parameter as project_id.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "https://mobile.router.example/m/subject?id=1"));
        Intent detail = shadowOf(web).getNextStartedActivity();
        assertEquals(ProjectDetailShareActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("project_id"));
        // The id parameter is found even when it follows another parameter.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "https://mobile.router.example/m/post?from=home&id=7"));
        assertEquals("7", shadowOf(web).getNextStartedActivity().getStringExtra("news_info_id"));

        // A xueshutong: link carries a JSON payload; open_native starts BackgroundWorkService with
        // web_url passed on as the action.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "xueshutong://{\"action\":\"open_native\",\"web_url\":\"message_box\"}"));
        Intent service = shadowOf(web).getNextStartedService();
        assertEquals(BackgroundWorkService.class.getName(), service.getComponent().getClassName());
        assertEquals("message_box", service.getStringExtra(BackgroundWorkService.EXTRA_NATIVE_OPEN_ACTION));

        // links no route knows stay in the page
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://mobile.router.example/m/lottery?id=3"));
        assertFalse(client.shouldOverrideUrlLoading(web.webView, base + "/m/nowhere"));
        // A payload that is not JSON is left to the page rather than handled.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "xueshutong://not json"));
        // None of the three refused links started an activity.
        assertNull(shadowOf(web).getNextStartedActivity());

        // the page's bridge is XST; a keyboard coming up tells the page
        assertTrue(shadowOf(web.webView).getJavascriptInterface("XST") instanceof FoundationJavaScript);
        // (the engine sizes the page; the stand-in engine lays out nothing, so the size change is told directly)
        Method sizeChanged = View.class.getDeclaredMethod("onSizeChanged", int.class, int.class, int.class, int.class);
        sizeChanged.setAccessible(true);
        // The arguments are width, height, old width, old height: the height drops from 1000 to
        // 300, which the page hears as the keyboard coming up.
        sizeChanged.invoke(web.webView, 360, 300, 360, 1000);
        assertEquals("javascript:window.onKeyboardUp && window.onKeyboardUp()", shadowOf(web.webView).getLastEvaluatedJavascript());
        // The reverse change, height 300 back to 1000, tells the page that the keyboard went down.
        sizeChanged.invoke(web.webView, 360, 1000, 360, 300);
        assertEquals("javascript:window.onKeyboardDown && window.onKeyboardDown()", shadowOf(web.webView).getLastEvaluatedJavascript());
    }

    /** Opens the more menu from the toolbar and taps the option with this text. */
    private static void option(WebViewActivity web, String text) {
        web.menuButton.performClick();
        // Waiting for the refresh item as well as the dialog makes sure the menu's content is laid
        // out before it is searched.
        TestSupport.waitUntil("the more menu", () -> dialog(web) != null && find(dialog(web).getDialog().getWindow().getDecorView(), "刷新") != null);
        if (find(dialog(web).getDialog().getWindow().getDecorView(), text) == null) {
            RecyclerView shareRow = dialog(web).getView().findViewById(R.id.top_recycler);
            // Scrolls to the last item so that share options past the visible part of the row get
            // laid out and become findable.
            shareRow.scrollToPosition(shareRow.getAdapter().getItemCount() - 1);
            TestSupport.waitUntil(text, () -> find(dialog(web).getDialog().getWindow().getDecorView(), text) != null);
        }
        TestSupport.click(find(dialog(web).getDialog().getWindow().getDecorView(), text));
        // Waiting for the dialog to go keeps the next option call from finding this menu still on
        // screen.
        TestSupport.waitUntil("the menu to close", () -> dialog(web) == null);
    }

    private static BottomMoreOptionsDialog dialog(WebViewActivity web) {
        return TestSupport.fragment(web, BottomMoreOptionsDialog.class);
    }
}
