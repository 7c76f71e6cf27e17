/*
 * Shared helpers that open the home screen's box tab and its pages, recording every screen they
 * open. OPENED is static and outlives a single test: open and openBox add to it, and closeAll must
 * run after each test to destroy those screens and empty the list. Each step that taps or switches
 * pages settles the main loop before returning, so callers find the loaded lists in place.
 */
package com.nortator.xst.minebox;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

/** Drives the home screen's box tab for the box and course job tests. */
public final class BoxScreens {

    /**
     * Static across test methods; only closeAll empties it.
     */
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    private BoxScreens() {
    }

    /** Builds and shows the screen of this class the app started last from the given one; closeAll() destroys it. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        ActivityController<T> controller = TestSupport.next(from, type);
        OPENED.add(controller);
        return controller.get();
    }

    /** Destroys the screens the test opened, so their fragments leave the EventBus before the next test. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : OPENED) {
            try {
                // Each controller is taken through pause, stop and destroy so the screen's destroy
                // step runs.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed
            }
        }
        OPENED.clear();
    }

    /**
     * Signs in with the seeded WeChat identity and opens the box tab of the home screen, once the tab's first loads (it
     * sends two alike) have all answered: a late one would replace a list that the test has filtered since.
     */
    public static ActivityController<HomePageActivity> openBox(String wechatUid) {
        ActivityController<HomePageActivity> home = TestSupport.home(wechatUid);
        OPENED.add(home);
        // base_right in the bottom navigation opens the box tab.
        home.get().findViewById(R.id.bottom_nav).findViewById(R.id.base_right).performClick();
        // Settled twice so that both of the tab's first loads have answered before the caller
        // reads or filters the list.
        TestSupport.settle();
        TestSupport.settle();
        return home;
    }

    /** Shows page index of the box tab (0 all, 1 courses, 2 subjects, 3 conferences, 4 competitions) and returns its view. */
    public static View page(HomePageActivity home, int index) {
        return pageFragment(home, index).getView();
    }

    /**
     * Shows page index of the box tab as page() does and returns its fragment, once it has its view and its loads (a page
     * sends several alike) have all answered: a row of an early answer is replaced by a later one, and taps on it are lost.
     */
    public static Fragment pageFragment(HomePageActivity home, int index) {
        ViewPager pager = TestSupport.fragment(home, BoxMainContainerFragment.class).getView().findViewById(R.id.base_pager);
        pager.setCurrentItem(index);
        TestSupport.settle();
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        // Waits, with its own limit, until the page fragment has created its view, which stays
        // null before then.
        TestSupport.waitUntil("page " + index + " of the box", 50, () -> page.getView() != null);
        // A further settle lets the page's own loads answer now that its view exists.
        TestSupport.settle();
        return page;
    }
}
