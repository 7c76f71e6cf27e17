/*
 * Listener contract reporting a view's layout bounds and its over-scroll offsets.
 */
package com.nortator.baselib.website;

public interface LayoutListener {
    void onLayout(int x, int y, int width, int height);

    void onOverScroll(int x, int y, int overX, int overY);
}
