/*
 * Checks that messages posted to FoundationJavaScript reach the attached Activity's JsCallback
 * only when the main looper runs, and only while that Activity is alive. Each message is a tag
 * plus a JSON text. A null payload arrives as an empty object, and a payload that is not JSON is
 * dropped.
 */
package com.nortator.procalendar.net;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.website.JsCallback;
import com.nortator.procalendar.customview.BaseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoundationJavaScriptTest {

    /**
     * Page records each callback's tag and payload in arrival order, so the test can check both
     * what arrived and in what order.
     */
    public static class Page extends Activity implements JsCallback {
        final List<String> tags = new ArrayList<>();
        final List<JSONObject> args = new ArrayList<>();

        @Override
        public void onCallback(String tag, JSONObject json) {
            tags.add(tag);
            args.add(json);
        }
    }

    @Test
    public void pageMessagesReachTheScreenOnTheMainThreadUntilItFinishes() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        FoundationJavaScript bridge = new FoundationJavaScript();
        bridge.attach(page, new BaseWebView(page));

        bridge.postMessage("send_comment", "{\"at_name\":\"小王\",\"at_id\":\"7\"}");
        bridge.postMessage("end_loading", null);
        bridge.postMessage("broken", "not json");
        // Nothing has arrived yet, so postMessage hands delivery to the main thread instead of
        // calling back directly.
        assertEquals(0, page.tags.size());

        shadowOf(getMainLooper()).idle();
        // Three posts give two callbacks: "broken" with its non-JSON payload never arrives, while
        // the null payload of end_loading arrives as an empty object, as checked below.
        assertEquals(2, page.tags.size());
        assertEquals("send_comment", page.tags.get(0));
        assertEquals("7", page.args.get(0).getString("at_id"));
        assertEquals("end_loading", page.tags.get(1));
        assertEquals(0, page.args.get(1).size());

        page.finish();
        // This message is posted after finish, and idling the looper still leaves the count at 2,
        // so a finished page gets nothing.
        bridge.postMessage("end_loading", "{}");
        shadowOf(getMainLooper()).idle();
        assertEquals(2, page.tags.size());
    }
}
