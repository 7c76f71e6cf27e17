/*
 * An image view that pulses its alpha between 1 and 0.4 as a loading placeholder until stopped;
 * one animator is built on first start and reused after.
 */
package com.nortator.procalendar.customview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 加载中的骨架图：显示时明暗闪动，直到 stopSkeleton
 */
public class SkeletonImageView extends AppCompatImageView {

    private ObjectAnimator animator;

    public SkeletonImageView(Context context) {
        this(context, null);
    }

    public SkeletonImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkeletonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startSkeleton() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.4f);
            animator.setDuration(800);
            // Each 800 ms pass reverses direction and repeats without end, so only stopSkeleton or
            // detaching ends it.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        // Starting a running animator again would restart the pulse, so it is skipped.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopSkeleton() {
        if (animator != null) {
            animator.cancel();
        }
        // cancel leaves alpha wherever the pulse was, so it is set back to fully opaque.
        setAlpha(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSkeleton();
        super.onDetachedFromWindow();
    }
}
