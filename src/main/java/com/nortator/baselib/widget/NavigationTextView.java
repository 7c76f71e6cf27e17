/*
 * A TextView that remembers the background and text resource ids it last applied, so a repeated id
 * does no work. Setting literal text resets the remembered text id, so the next id-based call is
 * applied again.
 */
package com.nortator.baselib.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 扩展的 TextView.
 */

public class NavigationTextView extends AppCompatTextView {

    private int backgroundResId;
    private int textResId;

    public NavigationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NavigationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationTextView(Context context) {
        super(context);
    }

    @Override
    public void setBackgroundResource(int resId) {
        // As in the image view, a repeated id, or 0 before any background was set, returns without
        // touching the background.
        if (backgroundResId == resId) {
            return;
        }
        backgroundResId = resId;
        super.setBackgroundResource(resId);
    }

    public void setNavigationText(CharSequence content) {
        setText(content);
        // Cleared to 0 so that calling setNavigationText(int) with the previous id sets the text
        // again after a literal string replaced it.
        textResId = 0;
    }

    public void setNavigationText(int resId) {
        if (textResId != resId) {
            textResId = resId;
            setText(resId);
        }
    }
}
