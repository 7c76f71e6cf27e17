/*
 * Grid view whose measurement ignores the parent's height limit, so it reports a height tall
 * enough for all of its rows rather than a scrollable window onto them.
 */
package com.nortator.xst.punchin_lottery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AbsoluteGridView extends GridView {
    public AbsoluteGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbsoluteGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsoluteGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so every row is laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The size uses Integer.MAX_VALUE >> 2 because a MeasureSpec keeps its mode in the top two
        // bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
