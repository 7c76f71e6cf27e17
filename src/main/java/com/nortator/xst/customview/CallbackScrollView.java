package com.nortator.xst.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Forwards every scroll change to one listener. Setting another listener replaces it, and null
 * stops the callbacks.
 */
public class CallbackScrollView extends ScrollView {

    ScrollListener listener;

    public CallbackScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CallbackScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallbackScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Called after super, so the view's scroll position already matches l and t.
            listener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public void setScrollingCallback(ScrollListener listener) {
        this.listener = listener;
    }

    public interface ScrollListener {
        /**
         * @param source 事件源
         * @param l current horizontal scroll origin
         * @param t current vertical scroll origin
         * @param oldl previous l
         * @param oldt previous t
         */
        void onScrolled(CallbackScrollView source, int l, int t, int oldl, int oldt);
    }
}
