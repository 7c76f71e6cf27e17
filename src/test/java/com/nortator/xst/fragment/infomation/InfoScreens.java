/*
 * Holds the shared steps of the info-related job tests: opening a tab page, opening a post's
 * article, walking a list to some text and clicking inside a dialog. The class is static only and
 * cannot be created. Each step clicks or scrolls, then gives the main looper time with
 * TestSupport.settle or waits with waitUntil before returning views. Callers therefore get pages
 * and activities that have already bound their content. article builds on infoPage and scrollTo,
 * so it also waits for the list and for the article's bottom bar.
 */
package com.nortator.xst.fragment.infomation;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;

/** Steps the info, article, topic, favorites and admin job tests share: the info tab, its lists, dialogs. */
public final class InfoScreens {

    private InfoScreens() {
    }

    /** Opens the info tab and waits for the page of that tab index to list its posts. */
    public static View infoPage(HomePageActivity home, int index) {
        home.findViewById(R.id.home_info).performClick();
        TestSupport.settle(300);
        InfoMainContainerFragment info = TestSupport.fragment(home, InfoMainContainerFragment.class);
        assertNotNull("the info tab", info);
        ViewPager pager = info.getView().findViewById(R.id.base_pager);
        pager.setCurrentItem(index);
        TestSupport.settle(300);
        // The page's view is fetched through the pager's FragmentPagerAdapter. This relies on
        // getItem returning the fragment already shown, because a fragment without a view fails
        // the assertion below.
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        assertNotNull("page " + index, page);
        return page;
    }

    /** Opens the article of a post listed in the info tab's page of that index. */
    public static ResearchInfoActivity article(HomePageActivity home, int tab, String title) {
        View page = infoPage(home, tab);
        // More than one row means at least one post is listed next to the footer row.
        TestSupport.waitUntil("the posts of tab " + tab, () -> ((android.support.v7.widget.RecyclerView) page.findViewById(R.id.base_recycler))
                .getAdapter().getItemCount() > 1);
        TestSupport.click(scrollTo(page, title));
        ResearchInfoActivity article = TestSupport.next(home, ResearchInfoActivity.class).get();
        // The article's bottom bar becoming visible is taken as the sign that the article has
        // loaded.
        TestSupport.waitUntil("the article " + title, () -> article.findViewById(R.id.base_bottom).getVisibility() == View.VISIBLE);
        return article;
    }

    /** Scrolls the page's list row by row until a row shows the text; that text view, or null. */
    public static View scrollTo(View page, String text) {
        android.support.v7.widget.RecyclerView list = page.findViewById(R.id.base_recycler);
        // The count is read again each time round, and the first row showing the text wins. If
        // none does, the method returns null, which callers assert on for posts that should be
        // missing.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // 50 ms of settling lets the scrolled-to row be bound before its text is searched.
            TestSupport.settle(50);
            View found = TestSupport.findContaining(list, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks a view of the shown dialog of that type. */
    public static void clickInDialog(FragmentActivity activity, Class<? extends BaseDialog> type, int id) {
        // A dialog fragment has a view only once its transaction has run, so the wait checks both
        // that it exists and that it has a view.
        TestSupport.waitUntil(type.getSimpleName(), () -> TestSupport.fragment(activity, type) != null
                && TestSupport.fragment(activity, type).getView() != null);
        TestSupport.fragment(activity, type).getView().findViewById(id).performClick();
        TestSupport.settle(100);
    }
}
