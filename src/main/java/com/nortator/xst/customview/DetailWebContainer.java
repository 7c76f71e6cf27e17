/*
 * Switches a container between the fixed height the page gives it and a wrap-content height.
 * expand saves the container's current height in collapsedHeight and sets both the container and
 * its web view to WRAP_CONTENT. collapse puts that saved height on both and scrolls the web view
 * back to its top. The expanded flag makes each call do nothing when the container is already in
 * the target state, and toggleExpand picks the call from that flag.
 */
package com.nortator.xst.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nortator.xst.R;

/**
 * 详情页中可展开的网页容器，子控件 R.id.base_end 为 DetailWebView。
 * 收起时的高度由页面按内容高度设置，展开后容器与网页都按内容自适应。
 */
public class DetailWebContainer extends LinearLayout {

    private DetailWebView webView;
    private boolean expanded = false;
    /**
     * Height taken from the layout params at the last expand, whether a pixel value or a layout
     * constant, and restored by collapse.
     */
    private int collapsedHeight;

    public DetailWebContainer(Context context) {
        super(context);
    }

    public DetailWebContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailWebContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so the web view is looked up here rather
        // than in the constructors.
        webView = findViewById(R.id.base_end);
    }

    public DetailWebView getWebView() {
        return webView;
    }

    /**
     * 展开全文：容器与网页的高度改为自适应
     */
    public void expand() {
        // Returning early stops a second expand from overwriting collapsedHeight with
        // WRAP_CONTENT.
        if (expanded) {
            return;
        }
        expanded = true;
        ViewGroup.LayoutParams params = getLayoutParams();
        collapsedHeight = params.height;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
        ViewGroup.LayoutParams webParams = webView.getLayoutParams();
        webParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        webView.setLayoutParams(webParams);
    }

    /**
     * 收起到展开前的高度
     */
    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = collapsedHeight;
        setLayoutParams(params);
        ViewGroup.LayoutParams webParams = webView.getLayoutParams();
        // The web view gets the container's saved height, not whatever height it had before
        // expanding.
        webParams.height = collapsedHeight;
        webView.setLayoutParams(webParams);
        webView.scrollTo(0, 0);
    }

    public void toggleExpand() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }
}
