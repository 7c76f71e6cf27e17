/*
 * Drives EndlessScrollListener with scroll events fed in by hand over a ten-item adapter and a
 * layout manager whose last visible position the test sets. loadPage is called only when a
 * downward scroll comes to rest on the last item. Repeat requests are gated by the adapter's
 * load-more flag and the listener's load-enabled flag, and the recorded page numbers show which
 * requests went out.
 */
package com.nortator.xst.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortator.xst.adapter.BaseRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    private final List<Integer> pages = new ArrayList<>();
    /**
     * Returned by the overridden findLastVisibleItemPosition, so settle decides what the listener
     * sees as the last visible row.
     */
    private int lastVisible;
    private BaseRecyclerAdapter<String> adapter;
    private EndlessScrollListener listener;
    private RecyclerView recyclerView;

    @Before
    public void setUp() {
        adapter = new BaseRecyclerAdapter<String>(RuntimeEnvironment.getApplication()) {
            @Override
            public RecyclerView.ViewHolder createViewHolder(View view) {
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemType() {
                return 0;
            }
        };
        // Ten items put the last position at 9.
        adapter.setItems(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int findLastVisibleItemPosition() {
                return lastVisible;
            }
        };
        recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        // The RecyclerView is never given the manager or the adapter; the listener holds them
        // directly and the view only serves as the event source.
        listener = new EndlessScrollListener(layoutManager, adapter) {
            @Override
            public void loadPage(int page) {
                pages.add(page);
            }
        };
    }

    /**
     * One scroll by dy followed by the idle state, so the listener decides at rest using the
     * direction of the scroll before it.
     */
    private void settle(int dy, int last) {
        lastVisible = last;
        listener.onScrolled(recyclerView, 0, dy);
        listener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void nextPageLoadsOnceWhenADownwardScrollRestsOnTheLastItem() {
        // Resting on 8 is short of the end, and coming to rest on 9 while scrolling up asks for
        // nothing either.
        settle(12, 8);
        settle(-12, 9);
        assertEquals(new ArrayList<Integer>(), pages);

        // Two qualifying scrolls in a row still yield page 2 only once, while the adapter's
        // load-more flag stays on.
        settle(12, 9);
        assertTrue(adapter.isLoadMoreEnabled());
        settle(12, 9);
        assertEquals(Arrays.asList(2), pages);

        // With the adapter's flag turned off, the next qualifying scroll asks for page 3.
        adapter.setLoadMoreEnabled(false);
        settle(12, 9);
        assertEquals(Arrays.asList(2, 3), pages);
    }

    @Test
    public void failedPageIsAskedForAgainOnlyAfterLoadingIsEnabled() {
        settle(12, 9);
        // After a failure, a qualifying scroll asks for nothing even with the adapter's flag off;
        // only setLoadEnabled(true) lets it ask again, and it asks for page 2 again rather than 3.
        listener.onLoadFailed();
        adapter.setLoadMoreEnabled(false);
        settle(12, 9);
        assertEquals(Arrays.asList(2), pages);

        listener.setLoadEnabled(true);
        settle(12, 9);
        assertEquals(Arrays.asList(2, 2), pages);
    }
}
