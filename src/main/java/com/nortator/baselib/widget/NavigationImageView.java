/*
 * An AppCompatImageView that remembers the drawable resource id it last loaded and skips the
 * reload when setImageResource gets that same id again, exposing the remembered id through
 * getResourceId.
 */
package com.nortator.baselib.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 扩展的 ImageView.
 */

public class NavigationImageView extends AppCompatImageView {

    /**
     * Starts at 0, so a first setImageResource(0) returns early; only ids passed through
     * setImageResource change it.
     */
    private int imageResId;

    public NavigationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NavigationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageResource(int resId) {
        if (imageResId == resId) {
            return;
        }
        imageResId = resId;
        super.setImageResource(resId);
    }

    public int getResourceId() {
        return imageResId;
    }
}
