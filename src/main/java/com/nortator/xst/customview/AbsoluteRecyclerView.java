/*
 * A RecyclerView that measures to the height of all its items, replacing the parent's height limit
 * while keeping the width spec.
 */
package com.nortator.xst.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class AbsoluteRecyclerView extends RecyclerView {
    public AbsoluteRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbsoluteRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsoluteRecyclerView(Context context) {
        super(context);
    }

    /**
     * AT_MOST with Integer.MAX_VALUE >> 2, the largest size a MeasureSpec holds, lets the view
     * stop at the height its content needs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure at full height so all items are shown inside a scrolling parent
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
