/*
 * Tests TransformAdapter through an anonymous subclass with plain View pages. Looping with several
 * items reports Integer.MAX_VALUE pages and maps positions back by item count, while one item or
 * no looping reports the real count. bindViewPager installs the adapter, starts mid-range on the
 * first item and sets a DurationScroller.
 */
package com.nortator.baselib.transformPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransformAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Page content does not matter to these checks, so each page is an empty View.
     */
    private TransformAdapter<String> adapter(boolean loop) {
        return new TransformAdapter<String>(context, loop) {
            @Override
            public View createView(LayoutInflater inflater, ViewGroup container, int position) {
                return new View(container.getContext());
            }
        };
    }

    @Test
    public void loopingMapsVirtualPositionsBackToItems() {
        TransformAdapter<String> looping = adapter(true);
        looping.setItems(Arrays.asList("a", "b", "c"));
        assertEquals(Integer.MAX_VALUE, looping.getCount());
        // Virtual position 7 over three items is 7 % 3 = 1, which is item b.
        assertEquals(1, looping.getRealPosition(7));

        looping.setItems(Collections.singletonList("a"));
        // A single item is not looped, so the count drops to 1.
        assertEquals(1, looping.getCount());

        TransformAdapter<String> plain = adapter(false);
        plain.setItems(Arrays.asList("a", "b", "c"));
        assertEquals(3, plain.getCount());
        assertEquals(7, plain.getRealPosition(7));
    }

    @Test
    public void boundPagerStartsMidRangeOnFirstItemWithTheAdapterScroller() throws Exception {
        TransformAdapter<String> looping = adapter(true);
        looping.setItems(Arrays.asList("a", "b", "c"));
        TransformViewPager pager = new TransformViewPager(context);

        looping.bindViewPager(pager);

        assertSame(looping, pager.getAdapter());
        // The start sits far from 0, leaving room to swipe backwards. It maps to item 0, so it is
        // a multiple of 3.
        assertTrue(pager.getCurrentItem() > 1000);
        assertEquals(0, looping.getRealPosition(pager.getCurrentItem()));
        // mScroller is private in ViewPager, so reflection reads it to see which scroller the
        // binding installed.
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        assertTrue(scroller.get(pager) instanceof DurationScroller);
    }
}
