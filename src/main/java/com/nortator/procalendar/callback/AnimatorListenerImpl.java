package com.nortator.procalendar.callback;

import android.animation.Animator;

/**
 * Animator listener with empty methods, so a subclass overrides only the events it needs.
 */
public class AnimatorListenerImpl implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
