/*
 * Exercises LoadMoreAdapter on Robolectric. The footer row counts only when items exist, and
 * loading more needs data, the enabled flag and an unfinished state. The listener hears an insert
 * with its item and a removal with null.
 */
package com.nortator.baselib.adapter;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {

    @Test
    public void footerRowOnlyFollowsData() {
        LoadMoreAdapter<String> adapter = new LoadMoreAdapter<>(RuntimeEnvironment.getApplication());
        assertEquals(0, adapter.getItemCount());

        adapter.setItems(Arrays.asList("a", "b", "c"));
        // Three items plus the footer row make 4.
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void loadsMoreOnlyWithDataWhenEnabledAndNotFinished() {
        LoadMoreAdapter<String> adapter = new LoadMoreAdapter<>(RuntimeEnvironment.getApplication());
        adapter.setLoadMoreEnabled(true);
        // Being enabled is not enough while the list is empty.
        assertFalse(adapter.canLoadMore());

        adapter.setItems(Arrays.asList("a"));
        assertTrue(adapter.canLoadMore());

        adapter.setLoadFinished(true);
        assertFalse(adapter.canLoadMore());
    }

    @Test
    public void insertAndRemoveReachTheListenerRemovalWithNull() {
        LoadMoreAdapter<String> adapter = new LoadMoreAdapter<>(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        adapter.setListener((index, item) -> events.add(index + ":" + item));

        adapter.insertAt(2, "x");
        // Both calls run on an adapter with no items, and the test checks only the index and item
        // each one passes to the listener.
        adapter.removeAt(1);

        assertEquals(Arrays.asList("2:x", "1:null"), events);
    }
}
