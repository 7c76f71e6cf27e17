package com.nortator.baselib.listener;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;

/**
 * ViewCompat.animate()的监听的空实现, 子类只需重写关心的回调
 */
public class SimplePropertyAnimatorListener extends ViewPropertyAnimatorListenerAdapter {
}
