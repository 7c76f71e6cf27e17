/*
 * Calls EndlessScrollListener.onScrollStateChanged directly, with no layout pass. Each settle call
 * builds a RecyclerView whose adapter reports a fixed item count and never creates holders. It
 * adds a LinearLayoutManager whose last completely visible position is forced, and a listener that
 * counts onLoadMore calls in loads. loads is a field, so counts add up across the settle calls
 * within one test.
 */
package com.nortator.xst.fundamental;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    private int loads;
    /**
     * Read by the overridden findLastCompletelyVisibleItemPosition. It is set before the listener
     * is built.
     */
    private int lastVisible;

    private void settle(int items, int last, int state) {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Never called, since the view is never laid out.
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        lastVisible = last;
        LinearLayoutManager layoutManager = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int findLastCompletelyVisibleItemPosition() {
                return lastVisible;
            }
        };
        new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loads++;
            }
        }.onScrollStateChanged(recyclerView, state);
    }

    @Test
    public void loadsMoreWhenRestingWithinThreeOfTheEnd() {
        // 20 items with the last visible at 17, which is three from the end while idle, so one
        // load is counted.
        settle(20, 17, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, loads);
        // Position 16 is four from the end, and position 19 arrives while dragging, so neither
        // adds a load.
        settle(20, 16, RecyclerView.SCROLL_STATE_IDLE);
        settle(20, 19, RecyclerView.SCROLL_STATE_DRAGGING);
        assertEquals(1, loads);
    }

    @Test
    public void shortListsNeverLoadMore() {
        // The four-item list adds no load, while the five-item list resting on its last item adds
        // one, for a total of one.
        settle(4, 3, RecyclerView.SCROLL_STATE_IDLE);
        settle(5, 4, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, loads);
    }
}
