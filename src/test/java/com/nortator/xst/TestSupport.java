package com.nortator.xst;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.share.activity.LoginActivity;
import com.nortator.xst.server.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Starts the API stand-in once and idles the paused main looper until a screen shows what a test waits for. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in (once) and points ConstantApi at it; call before any app class loads. */
    public static String server() {
        return ApiServer.start();
    }

    /**
     * Signs in through the app's own login screen with the Umeng stand-in's WeChat identity (system properties
     * xst.test.wechat.uid / name; the default uid is the seeded user 10001) and returns once the screen has finished.
     */
    public static void signInWithWechat() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_wechat).performClick();
        waitUntil("the WeChat sign-in", login::isFinishing);
    }

    /** Signs in as above with the WeChat identity of this uid (a seeded user's, or a new one). */
    public static void signInWithWechat(String uid) {
        System.setProperty("xst.test.wechat.uid", uid);
        try {
            signInWithWechat();
        } finally {
            System.clearProperty("xst.test.wechat.uid");
        }
    }

    /** Idles the main looper until the condition holds, or fails after fifteen seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The texts of the shown TextViews under the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    public static boolean shows(Activity activity, String text) {
        for (String t : texts(activity)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
