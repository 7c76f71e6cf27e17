/*
 * WebView that reports size and scroll changes to one SizeChangeListener and keeps track of the
 * script bridges it exposes. Bridges added through addJavaScript are remembered, so destroy can
 * drop their pending what-0 messages before the view is torn down.
 */
package com.nortator.baselib.website;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class WebSiteView extends WebView {
    /**
     * Holds a single listener; setting a new one replaces the old, and null turns reporting off.
     */
    private SizeChangeListener sizeChangeListener;

    private List<WebSiteJavaScript> javaScripts = new ArrayList<>();

    public WebSiteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebSiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebSiteView(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        // Runs before super.destroy so that queued what-0 bridge results are dropped before the
        // view goes away.
        for (WebSiteJavaScript js : javaScripts) {
            js.clearMessages();
        }
        javaScripts.clear();
        super.destroy();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (sizeChangeListener != null) {
            sizeChangeListener.onScrollChanged2(l, t);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged2(w, h, ow, oh);
        }
    }

    public void addJavaScript(WebSiteJavaScript js, String name) {
        // Bridges registered directly with addJavascriptInterface are not in this list and get no
        // cleanup in destroy.
        addJavascriptInterface(js, name);
        javaScripts.add(js);
    }

    public void setSizeChangeListener(SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    public interface SizeChangeListener {
        void onSizeChanged2(int w, int h, int ow, int oh);

        void onScrollChanged2(int l, int t);
    }

}
