package com.nortator.xst.minebox;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;

import android.app.Activity;
import android.content.Intent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the home screen's box tab for the box and course job tests. */
public final class BoxScreens {

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    private BoxScreens() {
    }

    /** Builds and shows the screen the app started with this Intent; closeAll() destroys it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Destroys the screens the test opened, so their fragments leave the EventBus before the next test. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : OPENED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed
            }
        }
        OPENED.clear();
    }

    /** Signs in with the seeded WeChat identity and opens the box tab of the home screen. */
    public static ActivityController<HomePageActivity> openBox(String wechatUid) {
        TestSupport.signInWithWechat(wechatUid);
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        OPENED.add(home);
        home.get().findViewById(R.id.bottom_nav).findViewById(R.id.base_right).performClick();
        settle();
        return home;
    }

    /** Lets frames, layouts and short animations run. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Shows page index of the box tab (0 all, 1 courses, 2 subjects, 3 conferences, 4 competitions) and returns its view. */
    public static View page(HomePageActivity home, int index) {
        ViewPager pager = fragment(home, BoxMainContainerFragment.class).getView().findViewById(R.id.base_pager);
        pager.setCurrentItem(index);
        settle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Clicks the nearest clickable view around the shown text. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** The shown TextView whose text is exactly this, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
