/*
 * Shared helpers for the detail tests. home signs in and lets the UI settle. tap scrolls the home
 * feed 200 px at a time until a row holds the text, then clicks it, and open also builds whatever
 * Activity that click started. scrollTo polls a view tree for the text and scrolls every visible
 * RecyclerView in it by 300 px on every fourth failed poll.
 */
package com.nortator.share.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.xst.R;
import com.nortator.xst.TestSupport;

/** The detail jobs' way through the screens: user 10701 (陈静, WeChat uid wx-j7-uid) signs in and opens items from the home feed. */
final class DetailScreens {

    /**
     * The WeChat uid that home signs in with.
     */
    static final String UID = "wx-j7-uid";

    /**
     * Only static helpers, so there are no instances.
     */
    private DetailScreens() {
    }

    /** Signs in as 10701 through the login screen and opens the home screen. */
    static HomePageActivity home() {
        HomePageActivity home = TestSupport.home(UID).get();
        // Settling before returning lets the sign-in's queued work finish before callers look at
        // the feed.
        TestSupport.settle();
        return home;
    }

    /** Scrolls the home feed to the row showing the text, taps it and builds the screen the app starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(HomePageActivity home, String text) {
        tap(home, text);
        // The cast is unchecked: if the caller's T does not match the started Activity, the
        // ClassCastException is thrown where the result is assigned.
        return (T) TestSupport.next(home, Activity.class).get();
    }

    /** Scrolls the home feed to the row showing the text and taps it. */
    static void tap(HomePageActivity home, String text) {
        RecyclerView feed = home.findViewById(R.id.base_recycler);
        // Waits until the adapter holds at least four items before searching the rows.
        TestSupport.waitUntil("the home feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 3);
        View row = null;
        // At most 40 rounds of 200 px, or 8000 px of scrolling, before the assertion fails.
        for (int i = 0; i < 40 && row == null; i++) {
            row = TestSupport.findContaining(feed, text);
            if (row == null) {
                feed.scrollBy(0, 200);
                TestSupport.settle();
            }
        }
        assertNotNull("the home feed shows no " + text, row);
        TestSupport.click(row);
    }

    /** Scrolls the shown lists under root until a view shows the text (lists bind only the rows on screen). */
    static TextView scrollTo(View root, String text) {
        // One-element arrays let the lambda update the found view and the poll count, since a
        // lambda can only capture effectively final locals.
        TextView[] found = new TextView[1];
        int[] round = {0};
        TestSupport.waitUntil("a list showing " + text, 50, () -> {
            found[0] = TestSupport.findContaining(root, text);
            // round counts every poll, and scrolling happens on polls 3, 7, 11 and so on, which
            // gives the lists three polls to bind rows between scrolls.
            if (found[0] == null && round[0]++ % 4 == 3) {
                scrollLists(root);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void scrollLists(View v) {
        // Hidden subtrees are skipped, so lists that are not on screen are never scrolled.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof RecyclerView) {
            // A RecyclerView is scrolled but its children are not searched, so a list nested
            // inside another is left alone.
            v.scrollBy(0, 300);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollLists(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
