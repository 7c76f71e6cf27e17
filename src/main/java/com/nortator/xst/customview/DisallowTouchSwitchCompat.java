package com.nortator.xst.customview;

import android.content.Context;
import android.graphics.RectF;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisallowTouchSwitchCompat extends SwitchCompat {
    public DisallowTouchSwitchCompat(Context context) {
        super(context);
    }

    public DisallowTouchSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisallowTouchSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Screen bounds taken again on every release, since the view may have moved.
     */
    private RectF touchBounds;

    // the checked state is never changed by the user's tap, only by code
    @Override
    public void toggle() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                // keep the parent from taking over this gesture
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:

                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();

                int[] location = new int[2];
                getLocationOnScreen(location);
                if (touchBounds == null) {
                    touchBounds = new RectF();
                }
                touchBounds.set(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());

                // performClick runs the click listeners. Since toggle() is empty, the checked
                // state stays as it is.
                if (touchBounds.contains(x, y)) {
                    performClick();
                }

                break;
        }
        // Every event is consumed and super is never called, so the base switch gets no touches
        // and its thumb cannot be dragged.
        return true;
    }
}
