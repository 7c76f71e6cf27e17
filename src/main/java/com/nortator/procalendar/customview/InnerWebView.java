/*
 * Web view meant to sit inside a vertical ScrollView and share drags with it: on touch down it
 * stops the parent from intercepting, and on each move it hands the gesture back to the parent
 * only when the page can scroll no further in the drag direction. Without a parent set through
 * setParentScrollView it behaves like its superclass.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.nortator.baselib.website.WebSiteView;

public class InnerWebView extends WebSiteView {
    int lastTouchY;
    public ScrollView parentScrollView;

    public InnerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (parentScrollView == null) {
            return super.onInterceptTouchEvent(event);
        }
        // Down records the starting Y and claims the gesture; up lets the parent intercept again
        // for the next gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = (int) event.getY();
            setParentScrollAble(false);
            return super.onInterceptTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setParentScrollAble(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (parentScrollView != null) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                getContentHeight();
                // Compares the scaled content height with the bottom edge of the visible part:
                // content 2000 at scale 1.5 is 3000, and with height 800 scrolled to 2200 the
                // bottom is reached.
                float contentHeight = getContentHeight() * getScale();
                float wvHeight = getHeight() + getScrollY();
                int scrollY = getScrollY();

                int evY = (int) event.getY();
                // A finger moving down scrolls the page toward its top; at scrollY 0 the parent
                // scrolls instead and this view declines the event.
                if (lastTouchY < evY) {
                    if (scrollY <= 0) {
                        setParentScrollAble(true);
                        return false;
                    }
                    setParentScrollAble(false);
                } else if (lastTouchY > evY) {
                    // The scaled height is truncated to whole pixels, so a fractional scale still
                    // lets the parent take over at the bottom.
                    if ((int) contentHeight - wvHeight <= 0) {
                        setParentScrollAble(true);
                        return false;
                    }
                    setParentScrollAble(false);
                }
                lastTouchY = evY;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setParentScrollAble(boolean flag) {
        //true : 允许父 ScrollView 拦截触摸
        //false : 禁止父 ScrollView 拦截，自己处理
        parentScrollView.requestDisallowInterceptTouchEvent(!flag);
    }
}
