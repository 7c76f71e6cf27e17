/*
 * Checks the home filter's tag adapter under Robolectric. Each bound row shows its bean's
 * subscribed flag as the row's selected state, and a click flips both the flag and the state.
 * Every click also reports TagAdapter.CHANGED_CODE to the change listener. A grid's span lookup
 * gives tags with longer full names two of its three columns.
 */
package com.nortator.xst.home.homefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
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
public class TagAdapterTest {

    /**
     * Builds a bean with the three fields the adapter reads; subscribed is 1 for a subscribed tag
     * and 0 otherwise, as the assertions below treat it.
     */
    private static TagsBean tag(String name, String fullName, int subscribed) {
        TagsBean bean = new TagsBean();
        bean.setName(name);
        bean.setFull_name(fullName);
        bean.setSubscribed(subscribed);
        return bean;
    }

    @Test
    public void tappingATagFlipsItsSubscriptionAndReportsTheChange() {
        TagAdapter adapter = new TagAdapter(RuntimeEnvironment.getApplication());
        List<Integer> codes = new ArrayList<>();
        // Each reported code is collected, so the list shows that every click produced exactly one
        // report.
        adapter.setOnChangeListener(codes::add);
        TagsBean math = tag("数学", "数学", 1);
        TagsBean physics = tag("物理", "物理", 0);
        adapter.setItems(Arrays.asList(math, physics));

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Holders are created and bound by hand with no RecyclerView, so clicks reach the
        // listeners bound here; position 0 is math (subscribed 1) and position 1 is physics (0).
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(second, 1);
        assertTrue(first.itemView.isSelected());
        assertFalse(second.itemView.isSelected());

        // One click each: math goes from 1 to 0 and loses its selection, physics goes from 0 to 1
        // and gains it, and each click adds one code.
        first.itemView.performClick();
        second.itemView.performClick();

        assertEquals(0, math.getSubscribed());
        assertEquals(1, physics.getSubscribed());
        assertFalse(first.itemView.isSelected());
        assertTrue(second.itemView.isSelected());
        assertEquals(Arrays.asList(TagAdapter.CHANGED_CODE, TagAdapter.CHANGED_CODE), codes);
    }

    @Test
    public void tagsWithLongFullNamesTakeTwoColumns() {
        TagAdapter adapter = new TagAdapter(RuntimeEnvironment.getApplication());
        // The first full name has 8 characters and gets one span, the second has 12 and gets two,
        // and a null full name must not break the lookup and gets one span.
        adapter.setItems(Arrays.asList(
                tag("计算机", "计算机科学与技术", 0),
                tag("电子", "电子科学与技术及信息工程", 0),
                tag("未知", null, 0)));
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        GridLayoutManager manager = new GridLayoutManager(RuntimeEnvironment.getApplication(), 3);
        recyclerView.setLayoutManager(manager);
        // The 3-column manager caps any span size at 3, and its lookup is read only after the
        // adapter is attached.
        recyclerView.setAdapter(adapter);

        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        assertEquals(1, lookup.getSpanSize(0));
        assertEquals(2, lookup.getSpanSize(1));
        assertEquals(1, lookup.getSpanSize(2));
    }
}
