package com.nortator.share.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.xst.R;
import com.nortator.xst.TestSupport;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 7's way through the screens: user 10701 (陈静, WeChat uid wx-j7-uid) signs in and opens items from the home feed. */
final class DetailScreens {

    static final String UID = "wx-j7-uid";

    private DetailScreens() {
    }

    /** Signs in as 10701 through the login screen and opens the home screen. */
    static HomePageActivity home() {
        TestSupport.signInWithWechat(UID);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        settle();
        return home;
    }

    /** Scrolls the home feed to the row showing the text, taps it and builds the screen the app starts. */
    static <T extends Activity> T open(HomePageActivity home, String text) {
        tap(home, text);
        return start(home);
    }

    /** Scrolls the home feed to the row showing the text and taps it. */
    static void tap(HomePageActivity home, String text) {
        RecyclerView feed = home.findViewById(R.id.base_recycler);
        TestSupport.waitUntil("the home feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 3);
        View row = null;
        for (int i = 0; i < 40 && row == null; i++) {
            row = find(feed, text);
            if (row == null) {
                feed.scrollBy(0, 200);
                settle();
            }
        }
        assertNotNull("the home feed shows no " + text, row);
        click(row);
    }

    /** Builds the activity the given one started last, with the Intent the app built. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Activity from) {
        return (T) controller(from).get();
    }

    /** The same, with its controller (to leave the screen for another app and come back). */
    static ActivityController<? extends Activity> controller(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            settle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets frames, layouts and short animations run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Like TestSupport.waitUntil, but lets the clock run (frames, layout, short delays) while it waits. */
    static void runUntil(String what, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            idleFor(50);
            if (condition.getAsBoolean()) {
                return;
            }
        }
        TestSupport.waitUntil(what, condition);
    }

    /** Scrolls the shown lists under root until a view shows the text (lists bind only the rows on screen). */
    static TextView scrollTo(View root, String text) {
        // answers arrive on OkHttp's threads in real time, so the wait is bounded by the wall clock, as in waitUntil
        long end = System.currentTimeMillis() + 15000;
        for (int i = 0; System.currentTimeMillis() < end; i++) {
            idleFor(50);
            TextView t = find(root, text);
            if (t != null) {
                return t;
            }
            if (i % 4 == 3) {
                scrollLists(root);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("no list shows " + text);
    }

    private static void scrollLists(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof RecyclerView) {
            v.scrollBy(0, 300);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollLists(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the nearest view around this one that takes taps. */
    static void click(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        click(v);
    }

    /** The shown TextView whose text contains this text. */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The texts of the last toast's view ("" when none was shown). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        texts(t.getView(), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The shown dialog fragment of that class, or null. */
    static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded() && f.getView() != null) {
                return cls.cast(f);
            }
        }
        return null;
    }
}
