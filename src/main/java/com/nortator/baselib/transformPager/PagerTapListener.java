/*
 * Receives single taps and long presses from GestureViewPager, together with the pager's current
 * item index.
 */
package com.nortator.baselib.transformPager;

import android.support.v4.view.ViewPager;

public interface PagerTapListener {
    void onSingleTap(ViewPager viewPager, int position);

    void onLongPress(ViewPager viewPager, int position);
}
