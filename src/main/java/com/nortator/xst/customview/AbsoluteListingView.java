/*
 * A ListView that measures to the height of all its rows, replacing the parent's height limit
 * while the width spec passes through.
 */
package com.nortator.xst.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AbsoluteListingView extends ListView {
    public AbsoluteListingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbsoluteListingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsoluteListingView(Context context) {
        super(context);
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two bits
     * carry the mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure at full height so all items are shown inside a scrolling parent
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
