package com.nortator.procalendar.callback;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with empty methods, so a subclass overrides only the events it needs.
 */
public class AnimatorListenerImpl extends AnimatorListenerAdapter {
}
