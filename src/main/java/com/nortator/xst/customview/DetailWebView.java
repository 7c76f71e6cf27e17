/*
 * Sets up the web view for zoomable single-column pages and shares vertical drags with a scrolling
 * parent. Each page start resets the height to a fixed value; each page finish passes the content
 * height to a WebContentHeightListener, whose answer sets fitsContent. onTouchEvent then decides
 * on each move whether the parent may intercept: with fitsContent from the scroll position and
 * remaining page, otherwise from atTopEdge, which onOverScrolled keeps. The decision is mirrored
 * in parentInterceptAllowed.
 */
package com.nortator.xst.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.ProApplication;
import com.nortator.procalendar.customview.BaseWebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class DetailWebView extends BaseWebView {

    float downX = 0;
    float downY = 0;
    /**
     * Inverse of the last requestDisallowInterceptTouchEvent call made here; callers read it
     * through isParentInterceptAllowed.
     */
    private boolean parentInterceptAllowed = true;
    /**
     * Set by onOverScrolled only while fitsContent is false, and cleared on each ACTION_DOWN.
     */
    private boolean atTopEdge;
    /**
     * The listener's answer when a page finishes; stays false if no listener is set.
     */
    private boolean fitsContent;

    public DetailWebView(Context context) {
        super(context);
        initSettings();
    }

    public DetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public DetailWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true); //支持缩放
        settings.setBuiltInZoomControls(true); //设置内置的缩放控件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//流线
        settings.setUseWideViewPort(true); //将图片调整到适合WebView的大小
        settings.setLoadWithOverviewMode(true); //适应屏幕
        settings.setDisplayZoomControls(false);//不显示控件
        setInitialScale(100);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置 缓存模式
        settings.setMediaPlaybackRequiresUserGesture(true);  //播放视频时，需要手动操作
        // 不允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);

        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (contentListener != null) {
                    // getContentHeight is read once loading ends; until the next page finishes,
                    // fitsContent keeps the old answer.
                    fitsContent = contentListener.onContentHeight(getContentHeight());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The cast needs a LinearLayout parent; any other params type throws. Each page
                // start resets the height, so a new page begins at this fixed size.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                params.height = CharUtils.dpToPx(ProApplication.getContext(), 120F);
                setLayoutParams(params);
            }
        });
    }

    @Override
    public HitTestResult getHitTestResult() {
        return super.getHitTestResult();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Two or more pointers mean a pinch zoom, so the parent is kept out.
        if (event.getPointerCount() >= 2) {
            parentInterceptAllowed = false;
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onTouchEvent(event);
        }

        // The parent is blocked from the start of each gesture until a move decides who scrolls.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            parentInterceptAllowed = false;
            atTopEdge = false;
            getParent().requestDisallowInterceptTouchEvent(true);
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            downX = 0;
            downY = 0;
            parentInterceptAllowed = true;
            return super.onTouchEvent(event);
        }

        float deltaY;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (fitsContent) {
                // contentHeight times getScale gives the page height in view pixels and curHeight
                // the bottom of the visible area, so deltaY > 0 means more page lies below.
                // Example: page 2000, view 800, scrollY 1200: deltaY is 0, so an upward drag goes
                // to the parent.
                float contentHeight = getContentHeight() * getScale();
                float curHeight = getHeight() + getScrollY();
                deltaY = contentHeight - curHeight;

                // The page keeps the drag while the finger moves up with page left below, or moves
                // down while scrolled away from the top; any other move lets the parent take it.
                if ((event.getY() - downY < 0) //当前是下滑
                        && getScrollY() >= 0
                        && canScrollVertically(1)
                        && deltaY > 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    parentInterceptAllowed = false;
                } else if ((event.getY() - downY) > 0 && getScrollY() > 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    parentInterceptAllowed = false;
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    parentInterceptAllowed = true;
                }
            } else {
                // Since atTopEdge was cleared on down, the parent stays blocked until an
                // overscroll reports scrollY 0.
                getParent().requestDisallowInterceptTouchEvent(!atTopEdge);
                parentInterceptAllowed = atTopEdge;
            }
            // Updated on every move, so direction is judged against the previous event, not the
            // down point.
            downX = event.getX();
            downY = event.getY();
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (!fitsContent) {
            atTopEdge = scrollY == 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isParentInterceptAllowed() {
        return parentInterceptAllowed;
    }

    public interface WebContentHeightListener {

        /**
         * Called with the content height when a page has finished loading;
         * the result decides how vertical drags are shared with the parent.
         */
        boolean onContentHeight(int contentHeight);
    }

    private WebContentHeightListener contentListener;

    public void setScrollListener(WebContentHeightListener listener) {
        contentListener = listener;
    }
}
