/*
 * Configures a JavaScript-enabled web view that sizes itself to its page and shares touch
 * scrolling with its parent. configure() installs the settings, a JsBridge that page script
 * reaches as java_obj, and chrome and view clients. onPageStarted resets the height to
 * WRAP_CONTENT. The first progress report of 75 schedules a check that pins a zero-height view to
 * 800 (through CharUtils.dip2px) and sets zeroHeight, and onPageFinished reports the content
 * height to HeightListener. Scale changes feed initialScale and currentScale, and onDraw keeps
 * contentHeight current; onTouchEvent uses these with the touch-down point to decide whether the
 * parent may intercept. Layout params are cast to LinearLayout.LayoutParams, so the parent must be
 * a LinearLayout.
 */
package com.nortator.xst.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.website.WebSiteView;
import com.nortator.procalendar.ProApplication;

public class ScrollWebView extends WebSiteView {

    /**
     * Set by onPageFinished so that only the first scale change after a load records initialScale.
     */
    private boolean pageFinished = false;
    /**
     * Baseline scale after loading; it stays 0 until the first post-load scale change, so
     * currentScale >= initialScale holds until then.
     */
    private float initialScale = 0;
    private float currentScale;
    /**
     * Latest getContentHeight() seen in onDraw; onTouchEvent compares getScrollY() against it to
     * tell whether the view is at the bottom.
     */
    private float contentHeight = 0;

    /**
     * Touch-down point of the current gesture, reset to 0 on UP or CANCEL.
     */
    float downX = 0;
    float downY = 0;

    private String sourceUrl;
    /**
     * Latches the 75 percent progress check to once per page; onPageStarted clears it.
     */
    private boolean pageProgressReached;
    private HeightListener heightListener;

    /**
     * Read by ExpandableWebContainer.toggle to open the page full screen instead of resizing.
     */
    private boolean zeroHeight;
    private Context context;

    public ScrollWebView(Context context) {
        super(context);
        configure(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configure(Context context) {
        this.context = context;
        WebSettings settings = getSettings();
        // JavaScript must be on for page script to call the JsBridge added below.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        // 100 sets the initial zoom to 100 percent.
        setInitialScale(100);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setMediaPlaybackRequiresUserGesture(true);

        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);

        settings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Keeps HTTPS pages from loading HTTP subresources on API 21+.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        addJavascriptInterface(new JsBridge(), "java_obj");
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress is reported many times per load, and the latch keeps the delayed height
                // check to one per page.
                if (!pageProgressReached) {
                    if (newProgress >= 75) {
                        pageProgressReached = true;
                        // The 100 ms delay lets layout run before the height is read. A height of
                        // 0 means the content did not size the view, so it gets a fixed 800
                        // height, and the listener hears that value rather than the content
                        // height.
                        postDelayed(() -> {
                            if (ScrollWebView.this.getHeight() == 0) {
                                zeroHeight = true;
                                LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) getLayoutParams();
                                vlp.height = CharUtils.dip2px(ProApplication.getContext(), 800);
                                ScrollWebView.this.setLayoutParams(vlp);
                                if (heightListener != null) heightListener.onHeightChanged(CharUtils.dip2px(ProApplication.getContext(), 800));
                            } else {
                                zeroHeight = false;
                            }
                        }, 100);
                    }
                }
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reports getContentHeight() each time a page finishes; pageFinished then arms the
                // initialScale capture in onScaleChanged.
                if (heightListener != null) heightListener.onHeightChanged(getContentHeight());
                pageFinished = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageProgressReached = false;
                // Going back to WRAP_CONTENT drops any fixed height left by the previous page or
                // by JsBridge, so the new page can size the view.
                LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) getLayoutParams();
                vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ScrollWebView.this.setLayoutParams(vlp);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                // Only the first scale change after a finished page stores its old scale as the
                // baseline; later pinch zooms update only currentScale.
                if (pageFinished) {
                    pageFinished = false;
                    initialScale = oldScale;
                }
                // Every scale change jumps back to the top of the page.
                scrollTo(0, 0);
                currentScale = newScale;
            }
        });
    }

    public void setSourceUrl(String url) {
        this.sourceUrl = url;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public boolean isZeroHeight() {
        return zeroHeight;
    }

    @Override
    public HitTestResult getHitTestResult() {
        return super.getHitTestResult();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getContentHeight() != contentHeight) {
            contentHeight = getContentHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The branches run in order, and the first match decides whether the parent may intercept.
        // Two fingers keep the touch here. So does a finger below its down point while the view is
        // not zoomed out and is scrolled inside the content. For example, downY 300, y 350, scroll
        // 200, contentHeight 1000 and equal scales keep the parent out, so the page scrolls.
        if (event.getPointerCount() >= 2 || (currentScale >= initialScale && getScrollY() > 0 && getScrollY() < contentHeight && event.getY() > downY)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (currentScale < initialScale && getScrollY() > 0 && event.getY() > downY && event.getAction() == MotionEvent.ACTION_MOVE) {
            // When zoomed out below the baseline, a downward drag while scrolled also keeps the
            // touch here.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (getScrollY() >= contentHeight && event.getAction() == MotionEvent.ACTION_MOVE) {
            // At or past the bottom, dragging down keeps the touch here and dragging up lets the
            // parent take it.
            if (event.getY() - downY > 0) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else if (getScrollY() > 0 && (event.getY() < downY)) {
            // Scrolled and moving up lets the parent intercept.
            getParent().requestDisallowInterceptTouchEvent(false);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            // Any other move goes to the parent when it is mostly vertical or has no horizontal
            // travel, and stays here when it is mostly horizontal.
            if (x == downX || Math.abs(y - downY) > Math.abs(x - downX)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        // These checks follow the branches above, so on DOWN the branches still see the previous
        // down point (0 after the last UP). This disallow call then comes last and holds at the
        // start of every gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            downX = 0;
            downY = 0;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    public void setHeightListener(HeightListener listener) {
        this.heightListener = listener;
    }

    public interface HeightListener {
        void onHeightChanged(int newHeight);
    }

    /**
     * Page script calls getSource with the page height, and the bridge applies it as this view's
     * height.
     */
    public final class JsBridge {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getSource(float height) {
            // The cast truncates, so 1234.7 becomes 1234; only an exact 0 gets the 500 fallback,
            // so 0.4 gives a height of 0.
            int tempHeight = (int) height;
            if (height == 0) {
                tempHeight = CharUtils.dip2px(ProApplication.getContext(), 500);
            }
            final int finalHeight = tempHeight;
            // JavascriptInterface calls arrive off the UI thread, so the layout change is posted
            // to this view's thread.
            ScrollWebView.this.post(() -> {
                LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) getLayoutParams();
                vlp.height = finalHeight;
                ScrollWebView.this.setLayoutParams(vlp);
            });
        }
    }
}
