/*
 * Wraps a ScrollWebView (child id base_end) in a LinearLayout whose height switches between
 * WRAP_CONTENT and an animated fixed height. toggle() is the single entry point. If the web view
 * has flagged itself as zero height, toggle hands its source URL to WebViewActivity instead of
 * resizing. Otherwise it flips expanded and either expands at once or runs ExpandAnimation. The
 * expanded and animating flags and the vlp field carry state between toggle, expand and the
 * animation, and ExpandListener hears the new state after each resize.
 */
package com.nortator.xst.customview;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.ProApplication;
import com.nortator.procalendar.activity.WebViewActivity;
import com.nortator.xst.R;

public class ExpandableWebContainer extends LinearLayout {

    /**
     * Starts false, so the first toggle expands.
     */
    private boolean expanded = false;
    /**
     * Starts true, so the web view is reloaded only on the first expand; later expands just scroll
     * it to the top.
     */
    private boolean pendingReload = true;
    private LinearLayout.LayoutParams vlp;
    private ScrollWebView webView;
    private ExpandListener listener;
    /**
     * True from the start of the collapse animation until its end; toggle returns early meanwhile,
     * so a second tap cannot start an overlapping animation.
     */
    private boolean animating;

    private Context context;


    public ExpandableWebContainer(Context context) {
        super(context);
        this.context = context;
    }

    public ExpandableWebContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ExpandableWebContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must find the ScrollWebView before toggle runs, because toggle reads it without a null
        // check.
        webView = findViewById(R.id.base_end);
    }

    public void toggle() {
        if (animating)
            return;

        // ScrollWebView sets this flag when its height was still 0 shortly after loading; resizing
        // would show nothing, so the page opens in its own screen instead.
        if (webView.isZeroHeight()) {
            //启动WebViewActivity
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("display_url", webView.getSourceUrl());
            // NEW_TASK is needed because context is whatever created this view and may not be an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        expanded = !expanded;
        if (expanded)
            expand();
        else {
            // Animates from the current height to 800 passed through CharUtils.dip2px, over 100
            // ms; setFillAfter keeps the final frame applied.
            ExpandAnimation ea = new ExpandAnimation(getHeight(), CharUtils.dip2px(ProApplication.getContext(), 800));
            ea.setFillAfter(true);
            ea.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener != null) {
                        listener.onToggled(expanded);
                    }
                    // The finished animation is cleared before toggle is unlocked, so the next
                    // toggle starts from the height the animation left in the layout params.
                    ExpandableWebContainer.this.clearAnimation();
                    animating = false;

                    if (webView != null) {
                        webView.scrollTo(0, 0);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Drops any leftover animation so the new one starts from the current height.
            clearAnimation();
            startAnimation(ea);
        }
    }

    private void expand() {
        // The cast requires this view to sit in a LinearLayout parent.
        vlp = (LayoutParams) getLayoutParams();
        vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(vlp);
        if (webView != null) {
            if (pendingReload) {
                pendingReload = false;
                webView.reload();
            }
            // Scrolls back to the top on every expand, whether or not a reload happened.
            webView.scrollTo(0, 0);
        }
        if (listener != null) {
            listener.onToggled(expanded);
        }
    }

    public void setOnAnimationEndListener(ExpandListener listener) {
        this.listener = listener;
    }

    public interface ExpandListener {
        void onToggled(boolean expand);
    }

    /**
     * Interpolates the height linearly as start + (end - start) * t, truncated to int; with start
     * 2000, end 1600 and t 0.5 each frame sets 1800.
     */
    private class ExpandAnimation extends Animation {
        int startHeight = 0;
        int endHeight = 0;

        ExpandAnimation(int sh, int eh) {
            setDuration(100);
            this.startHeight = sh;
            this.endHeight = eh;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            int now = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            vlp = (LayoutParams) getLayoutParams();
            vlp.height = now;
            setLayoutParams(vlp);
            requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework that the bounds change every frame, so layout follows the
            // animation.
            return true;
        }
    }
}
