/*
 * A GestureViewPager that drives its TransformAdapter's auto-play. Detaching from the window
 * pauses it, attaching resumes it if enabled, and touches stop it while a finger is down or
 * moving. bindViewPager supplies the adapter through setTransformAdapter.
 */
package com.nortator.baselib.transformPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TransformViewPager extends GestureViewPager {
    private TransformAdapter adapter;

    public TransformViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (adapter != null) {
            adapter.pause();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null) {
            adapter.resume();
        }
    }

    void setTransformAdapter(TransformAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public void handleTouch(MotionEvent ev) {
        if (adapter != null) {
            // Any other action, such as up or cancel, turns auto-play back on through
            // setAutoPlay(true), whatever autoPlayEnabled holds.
            boolean disallow = ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_DOWN;
            adapter.setAutoPlay(!disallow);
        }
    }
}
