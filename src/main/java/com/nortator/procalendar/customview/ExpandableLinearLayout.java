/*
 * Collapses to zero height or expands to its child recycler's height, animating its own height
 * over 100ms on each toggle. onMeasure records the target height from the child's first non-zero
 * measurement and forces zero height while collapsed. toggle flips the state and runs
 * ExpandAnimation, which rewrites the layout height every frame. The listener gets the new state
 * when the animation ends.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.nortator.procalendar.R;

public class ExpandableLinearLayout extends LinearLayout {

    private RecyclerView recyclerView;

    /**
     * Stays 0 until the recycler measures non-zero, so an earlier expand animates to 0.
     */
    private int expandedHeight;

    private boolean expanded = false;

    /**
     * Briefly holds the recycler's params in onMeasure, then this layout's own params during
     * animation.
     */
    private LayoutParams layoutParams;

    private boolean animating;

    private ExpandListener listener;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Requires onFinishInflate to have found base_recycler before the first measure.
        if (expandedHeight == 0 && recyclerView.getMeasuredHeight() != 0) {
            layoutParams = (LayoutParams) recyclerView.getLayoutParams();
            expandedHeight = recyclerView.getMeasuredHeight() + layoutParams.topMargin;

        }

        // Re-measures with an exact zero height so the collapsed layout takes no space.
        if (!expanded) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.base_recycler);
    }

    public void toggle() {
        // Ignored while an animation is running; the flag is set at start and cleared at the end.
        if (animating) {
            return;
        }
        // Flipped before animating, so onMeasure sees the new state throughout and the listener
        // receives it afterwards.
        expanded = !expanded;
        ExpandAnimation expandAnimation;
        if (expanded) {
            expandAnimation = new ExpandAnimation(0, expandedHeight);
        } else {
            expandAnimation = new ExpandAnimation(expandedHeight, 0);
        }
        expandAnimation.setFillAfter(true);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onExpandChanged(expanded);
                }
                clearAnimation();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        clearAnimation();
        startAnimation(expandAnimation);
    }

    private class ExpandAnimation extends Animation {

        int fromHeight;

        int toHeight;

        ExpandAnimation(int fromHeight, int toHeight) {
            setDuration(100);
            this.fromHeight = fromHeight;
            this.toHeight = toHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear blend: from 0 to 300 at interpolatedTime 0.5 gives 150.
            int h = (int) ((toHeight - fromHeight) * interpolatedTime + fromHeight);
            layoutParams = (LayoutParams) getLayoutParams();
            layoutParams.height = h;
            setLayoutParams(layoutParams);
            requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    public void setOnAnimationEndListener(ExpandListener listener) {
        this.listener = listener;
    }

    public interface ExpandListener {
        void onExpandChanged(boolean expanded);
    }
}
