/*
 * A ViewPager that can turn swiping off and that reports taps and long presses. Every touch
 * reaching onTouchEvent goes to a GestureDetector, which exists only while a PagerTapListener is
 * set and calls back into this class's OnGestureListener methods. Then, if gestures are enabled,
 * the handleTouch hook runs before normal paging. Exceptions thrown by the ViewPager touch
 * handling are swallowed and reported as unhandled.
 */
package com.nortator.baselib.transformPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureViewPager extends ViewPager implements GestureDetector.OnGestureListener {
    private GestureDetector gestureDetector;
    private boolean gestureEnabled = true;
    private PagerTapListener tapListener;

    public GestureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With gestures disabled it never intercepts, so child views keep the touch stream. An
        // exception from the superclass counts as not intercepting.
        try {
            return gestureEnabled && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector is fed before the enabled check, so taps are still reported while swiping
        // is disabled.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        if (!gestureEnabled) {
            return false;
        }

        handleTouch(ev);

        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 供子类处理触摸事件
     */
    public void handleTouch(MotionEvent ev) {

    }

    public void setViewPagerTapListener(PagerTapListener tapListener) {
        if (gestureDetector == null && tapListener != null) {
            gestureDetector = new GestureDetector(getContext(), this);
        }
        if (gestureDetector != null && tapListener == null) {
            gestureDetector = null;
        }
        this.tapListener = tapListener;
    }

    public void setViewPagerGestureEnabled(boolean enable) {
        this.gestureEnabled = enable;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (tapListener != null) {
            // This reports the pager's current item, which under a looping TransformAdapter is the
            // virtual index; map it with getRealPosition.
            tapListener.onSingleTap(this, this.getCurrentItem());
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (tapListener != null) {
            tapListener.onLongPress(this, this.getCurrentItem());
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
