/*
 * Subclasses the Tencent X5 WebView to forward size and scroll changes to optional listeners. Each
 * listener is null until its setter is called, and while it is null the event is ignored. The
 * scroll listener receives no coordinates.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.nortator.baselib.website.LayoutListener;
import com.tencent.smtt.sdk.WebView;

/**
 * 基于Tencent WebView的封装，加入尺寸变化监听
 */

public class BaseWebView extends WebView {

    protected LayoutListener sizeChangeListener;
    private ScrollListener scrollListener;

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BaseWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            // The listener runs after the superclass has handled the size change, and it receives
            // the new and old sizes.
            sizeChangeListener.onLayout(w, h, oldw, oldh);
        }
    }

    public void setSizeChangeListener(LayoutListener listener) {
        this.sizeChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // It is called on every scroll-offset change, after the superclass has processed it.
            scrollListener.onScrolled();
        }
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface ScrollListener{
        void onScrolled();
    }
}
