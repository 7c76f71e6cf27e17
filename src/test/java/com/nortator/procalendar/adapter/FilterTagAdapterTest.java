/*
 * Checks FilterTagAdapter's tap handling without a RecyclerView, creating and binding view holders
 * by hand against a plain FrameLayout. A tag's subscribed value of 1 or 0 sets its item view's
 * selected state. A tap flips both the value and the state, writes the new value into the same
 * TagsBean, and reports ITEM_CLICK_CODE to the listener.
 */
package com.nortator.procalendar.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.nortator.procalendar.databean.TagsBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterTagAdapterTest {

    /**
     * Builds a tag with only its name and subscribed set. Here 1 shows as selected and 0 as not.
     */
    private static TagsBean tag(String name, int subscribed) {
        TagsBean bean = new TagsBean();
        bean.setName(name);
        bean.setSubscribed(subscribed);
        return bean;
    }

    @Test
    public void tappingATagFlipsItsSubscriptionAndTellsTheListener() {
        FilterTagAdapter adapter = new FilterTagAdapter(RuntimeEnvironment.getApplication());
        List<Integer> events = new ArrayList<>();
        // The listener receives one integer per tap. Collecting them checks both how many taps
        // were reported and which code came with each.
        adapter.setItemListener(events::add);
        TagsBean chosen = tag("信息技术", 1);
        TagsBean other = tag("金融财经", 0);
        adapter.setItems(Arrays.asList(chosen, other));

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(second, 1);
        assertTrue(first.itemView.isSelected());
        assertFalse(second.itemView.isSelected());

        first.itemView.performClick();
        second.itemView.performClick();

        // Taps change the beans themselves, 1 becoming 0 and 0 becoming 1. The bound views follow
        // without being bound again.
        assertEquals(0, chosen.getSubscribed());
        assertEquals(1, other.getSubscribed());
        assertFalse(first.itemView.isSelected());
        assertTrue(second.itemView.isSelected());
        assertEquals(Arrays.asList(FilterTagAdapter.ITEM_CLICK_CODE, FilterTagAdapter.ITEM_CLICK_CODE), events);
    }
}
