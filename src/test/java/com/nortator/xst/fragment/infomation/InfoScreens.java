package com.nortator.xst.fragment.infomation;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps the info, article, topic, favorites and admin job tests share: sign in, the info tab, taps, dialogs. */
public final class InfoScreens {

    private InfoScreens() {
    }

    /** Signs in through the login screen with the WeChat identity of a seed-info.json user and opens the home screen. */
    public static HomePageActivity home(String wechatUid) {
        TestSupport.signInWithWechat(wechatUid);
        return Robolectric.buildActivity(HomePageActivity.class).setup().get();
    }

    /** Opens the info tab and waits for the page of that tab index to list its posts. */
    public static View infoPage(HomePageActivity home, int index) {
        home.findViewById(R.id.home_info).performClick();
        settle(300);
        InfoMainContainerFragment info = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof InfoMainContainerFragment) {
                info = (InfoMainContainerFragment) f;
            }
        }
        assertNotNull("the info tab", info);
        ViewPager pager = info.getView().findViewById(R.id.base_pager);
        pager.setCurrentItem(index);
        settle(300);
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        assertNotNull("page " + index, page);
        return page;
    }

    /** Lets frames, layouts, animations and delayed steps up to ms run. */
    public static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the app's clock run on, 200 ms a step, until the condition holds; fails after 30 steps. */
    public static void runUntil(String what, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 30; i++) {
            settle(200);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Opens the article of a post listed in the info tab's page of that index. */
    public static ResearchInfoActivity article(HomePageActivity home, int tab, String title) {
        View page = infoPage(home, tab);
        TestSupport.waitUntil("the posts of tab " + tab, () -> ((android.support.v7.widget.RecyclerView) page.findViewById(R.id.base_recycler))
                .getAdapter().getItemCount() > 1);
        clickText(scrollTo(page, title), title);
        ResearchInfoActivity article = next(home, ResearchInfoActivity.class);
        TestSupport.waitUntil("the article " + title, () -> article.findViewById(R.id.base_bottom).getVisibility() == View.VISIBLE);
        return article;
    }

    /** Builds the activity the app started last from this one, with the app's own Intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        return c.get();
    }

    /** Clicks the nearest clickable view around the shown text under root. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle(100);
    }

    /** Scrolls the page's list row by row until a row shows the text; that text view, or null. */
    public static View scrollTo(View page, String text) {
        android.support.v7.widget.RecyclerView list = page.findViewById(R.id.base_recycler);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle(50);
            View found = find(list, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

    /** The shown dialog of that type, or null. */
    public static <T extends BaseDialog> T dialog(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Clicks a view of the shown dialog of that type. */
    public static void clickInDialog(FragmentActivity activity, Class<? extends BaseDialog> type, int id) {
        TestSupport.waitUntil(type.getSimpleName(), () -> dialog(activity, type) != null && dialog(activity, type).getView() != null);
        dialog(activity, type).getView().findViewById(id).performClick();
        settle(100);
    }
}
