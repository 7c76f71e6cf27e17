/*
 * Pull-to-refresh layout that lets the children have drags that move mostly sideways. When a
 * DetailWebView is attached, the layout can refresh only while that view allows its parent to
 * intercept.
 */
package com.nortator.share.customview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.nortator.xst.customview.DetailWebView;

/*
 *   @describe   垂直的SwipeRefreshLayout
 */

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;
    private float lastX;
    private DetailWebView webView;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (webView != null ) {
            // WebView只有到顶部的时候才能下拉刷新
            if(!webView.isParentInterceptAllowed()){
                return false;
            }
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // With a touch slop of 24 px, a sideways drift of more than 84 px since the down
                // event leaves the move to the children.
                if (Math.abs(ev.getX() - lastX) > (touchSlop + 60)) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setWebView(DetailWebView view) {
        webView = view;
    }
}
