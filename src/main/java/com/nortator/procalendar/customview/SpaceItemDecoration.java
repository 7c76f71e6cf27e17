/*
 * Adds spacing around RecyclerView items, but only when the layout manager is a plain
 * LinearLayoutManager, so grid layouts get no offsets. The orientation passed in is compared with
 * 1 for vertical, and any other value takes the horizontal branch whatever the manager's own
 * orientation is.
 */
package com.nortator.procalendar.customview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private static final int ORIENTATION_HORIZONTAL = 0;
    private static final int ORIENTATION_VERTICAL = 1;

    private int orientation;
    private final int spacing;
    private boolean includeEdge;
    private int firstSpacing;

    public SpaceItemDecoration(int orientation, int itemSpacing, boolean includeEdge, int firstSpacing) {
        this.orientation = orientation;
        this.spacing = itemSpacing;
        this.includeEdge = includeEdge;
        this.firstSpacing = firstSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int position = parent.getChildLayoutPosition(view);
        // A view that is being removed or is not yet laid out has no position, so it keeps the
        // zero offsets set by the super call.
        if (position == RecyclerView.NO_POSITION) return;

        if (manager instanceof LinearLayoutManager && !(manager instanceof GridLayoutManager)) {
            if (orientation == ORIENTATION_VERTICAL) {
                if (includeEdge) { // 包含边缘
                    // With includeEdge only the first item gets space: firstSpacing above it if
                    // that is nonzero, else spacing, and spacing below it, while later items get
                    // none.
                    if (position == 0) {
                        if (firstSpacing != 0) {
                            outRect.set(0, firstSpacing, 0, spacing);
                        } else {
                            outRect.set(0, spacing, 0, spacing);
                        }
                    } else {
                        outRect.set(0, 0, 0, 0);
                    }
                } else {
                    /**
                     * 移除第一项以外的每项之间间隔一个距离
                     */
                    if (position != 0) {
                        // Without includeEdge, item 0 gets nothing, item 1 gets spacing above and
                        // below, and each later item gets spacing below, so spacing 8 gives a gap
                        // of 8 between each pair from item 0 onward.
                        if (position == 1) {
                            outRect.set(0, spacing, 0, spacing);
                        } else {
                            outRect.set(0, 0, 0, spacing);
                        }
                    }
                }
            } else {
                // Horizontal: the first item gets spacing on both sides and each other item only
                // on its right, so every gap and both ends equal spacing.
                if (position == 0) {
                    outRect.set(spacing, 0, spacing, 0);
                } else {
                    outRect.set(0, 0, spacing, 0);
                }
            }
        }

    }


}
