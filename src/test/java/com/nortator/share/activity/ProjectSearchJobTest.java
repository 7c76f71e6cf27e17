/*
 * Walks the search screen opened from the home feed's search box through its states, in a 360dp by
 * 1600dp configuration. It covers hot words, live suggestions, results in the totals, competition
 * and project tabs, the recorded search and local history, a keyword with no match, and a blank
 * keyword. One panel, searching_words, is reused throughout: it holds hot words and history while
 * the input is empty and suggestions while typing. Each tab is reached through tab, which returns
 * the fragment's root view. The steps must run in this order, because the history entry clicked
 * later is created by the earlier result click.
 */
package com.nortator.share.activity;

import static com.nortator.xst.TestSupport.clickText;
import static com.nortator.xst.TestSupport.find;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.utils.PreferenceUtils;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.home.search.SearchCompetitionFragment;
import com.nortator.xst.home.search.SearchProjectFragment;
import com.nortator.xst.home.search.SearchTotalsFragment;
import com.nortator.xst.server.HomeSearchRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search, opened from the home feed's search box, as the seeded user 10501 (陈静). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProjectSearchJobTest {

    @Test
    public void hotWordsSuggestionsResultsHistoryAndNoMatch() {
        // The sign-in key is used as it stands; the record checked below shows the session belongs
        // to user 10501.
        HomePageActivity home = TestSupport.home("wx-home-uid").get();
        waitUntil("the home feed", () -> home.findViewById(R.id.banner_search) != null);
        home.findViewById(R.id.banner_search).performClick();
        ProjectSearchActivity search = TestSupport.next(home, ProjectSearchActivity.class).get();
        View panel = search.findViewById(R.id.searching_words);
        // Seeing a hot word is the sign that the panel's first load has finished.
        waitUntil("the hot words", () -> find(panel, "社科基金") != null);

        // live suggestions replace the hot words
        EditText input = search.findViewById(R.id.base_center);
        input.setText("数学");
        waitUntil("the suggestions", () -> find(panel, "全国大学生数学建模竞赛") != null);
        // While suggestions show, the hot-words block is hidden; it comes back once the keyword is
        // blank.
        assertEquals(View.GONE, search.findViewById(R.id.searching_hots).getVisibility());

        // the search fills every tab from the stand-in's store
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The totals view is captured once and reused, so later steps rely on the same fragment
        // view staying attached.
        View totals = tab(search, SearchTotalsFragment.class);
        // "数学" matches a competition only, so the project tab showing its base_bar, the empty tip,
        // is part of a correct result.
        waitUntil("the results", () -> find(totals, "全国大学生数学建模竞赛") != null
                && find(tab(search, SearchCompetitionFragment.class), "全国大学生数学建模竞赛") != null
                && tab(search, SearchProjectFragment.class).findViewById(R.id.base_bar).getVisibility() == View.VISIBLE);
        assertFalse("a competition only", find(totals, "全国计算机视觉学术年会") != null);

        // a result opens its detail, is sent to the stand-in and kept on the device
        clickText(totals, "全国大学生数学建模竞赛");
        // getNextStartedActivity consumes the intent, so the later call sees only starts made
        // after this one.
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(CompetitionDetailShareActivity.class.getName(), detail.getComponent().getClassName());
        // Id "1" here is the competition's id, matching object_id in the record below.
        assertEquals("1", detail.getStringExtra("project_id"));
        // Polls the search history until one record matches all four fields at once: user,
        // keyword, type "10" and object id "1".
        waitUntil("the search record", () -> {
            for (Object o : HomeSearchRoutes.searchHistory()) {
                JSONObject r = (JSONObject) o;
                if ("10501".equals(r.getString("user_id")) && "数学".equals(r.getString("keywords"))
                        && "10".equals(r.getString("type")) && "1".equals(r.getString("object_id"))) {
                    return true;
                }
            }
            return false;
        });
        // The device-side history lives in PreferenceUtils under "searching_history_item" and now
        // holds the clicked title.
        assertTrue(PreferenceUtils.getInstance().getString("searching_history_item").contains("全国大学生数学建模竞赛"));
        input.setText("");
        // Idling the main looper runs the handler for the emptied input, which puts the history
        // back into the panel.
        shadowOf(Looper.getMainLooper()).idle();
        // The history entry opens the same competition detail as the result did.
        clickText(panel, "全国大学生数学建模竞赛");
        assertEquals(CompetitionDetailShareActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // a keyword that matches nothing shows the empty tip on every tab
        input.setText("量子引力");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the empty results", () -> totals.findViewById(R.id.base_bar).getVisibility() == View.VISIBLE
                && tab(search, SearchCompetitionFragment.class).findViewById(R.id.base_bar).getVisibility() == View.VISIBLE);
        // With no match, the list itself is hidden and only the empty tip stays visible.
        assertEquals(View.GONE, totals.findViewById(R.id.base_recycler).getVisibility());

        // an empty keyword searches nothing: the hot words and the history come back
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A blank keyword starts no request, so there is nothing to poll for and a fixed settle is
        // used instead.
        TestSupport.settle(500);
        assertEquals(View.VISIBLE, search.findViewById(R.id.searching_hots).getVisibility());
        assertNotNull(find(panel, "全国大学生数学建模竞赛"));
        // The totals tab still shows the empty tip from the previous search, since the blank
        // keyword did not search again.
        assertEquals(View.VISIBLE, totals.findViewById(R.id.base_bar).getVisibility());
    }

    /**
     * Returns the root view of the tab fragment of this type.
     */
    private static View tab(ProjectSearchActivity search, Class<? extends Fragment> type) {
        return TestSupport.fragment(search, type).getView();
    }
}
