/*
 * Checks how TypePool turns an item into a view type. The type is the index of the first
 * registered view for the item's class whose matches accepts the item, or -1 when none does. The
 * view helper builds an Integer view that accepts either even numbers only or every number.
 */
package com.nortator.procalendar.mutitype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TypePoolTest {

    private static MultiItemView<Integer> view(final boolean evenOnly) {
        return new MultiItemView<Integer>() {
            @Override
            public int getLayoutId() {
                return 0;
            }

            @Override
            public void convert(MultiTypeViewHolder holder, Integer item, int position) {
            }

            @Override
            public boolean matches(Integer item, int position) {
                return !evenOnly || item % 2 == 0;
            }
        };
    }

    @Test
    public void firstMatchingViewOfTheItemsClassWins() {
        TypePool pool = new TypePool();
        MultiItemView<Integer> even = view(true);
        MultiItemView<Integer> any = view(false).addChild(even);
        pool.register(Integer.class, any);
        // the child comes first and gets the lower viewType
        assertEquals(0, pool.getViewType(4, 0));
        // 3 fails the even-only child at type 0 and falls through to the catch-all parent at type
        // 1.
        assertEquals(1, pool.getViewType(3, 1));
        assertSame(even, pool.getItem(0));
        assertSame(any, pool.getItem(1));
    }

    @Test
    public void laterRegistrationsAppendAndNoMatchGivesMinusOne() {
        TypePool pool = new TypePool();
        pool.register(Integer.class, view(true));
        // A second registration for the same class is appended after the first. So 2 takes type 0,
        // and 5, being odd, falls through to type 1.
        pool.register(Integer.class, view(false));
        assertEquals(0, pool.getViewType(2, 0));
        assertEquals(1, pool.getViewType(5, 0));

        TypePool evenOnly = new TypePool();
        evenOnly.register(Integer.class, view(true));
        // 7 is odd and the only view accepts even numbers, so no type matches.
        assertEquals(-1, evenOnly.getViewType(7, 0));
    }
}
