/*
 * A TextView whose right compound drawable is set together with its text; setTextOnly changes only
 * the text, so whatever icon is there stays.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text with an icon at its right end, e.g. "展开" with an arrow; the icon can be swapped together
 * with the text or left as it is.
 */
public class ImageTextView extends AppCompatTextView {

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets icon and text together; a null drawableRes removes the icon.
     */
    public void setDrawableAndText(Integer drawableRes, String text) {
        Drawable icon = drawableRes == null ? null : ContextCompat.getDrawable(getContext(), drawableRes);
        // Left, top and bottom drawables are read back and passed on unchanged, so only index 2,
        // the right one, is replaced.
        Drawable[] drawables = getCompoundDrawables();
        // WithIntrinsicBounds sizes each drawable to its own natural width and height.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], icon, drawables[3]);
        setText(text);
    }

    public void setDrawableAndText(int drawableRes, int textRes) {
        // Resolves the string resource and boxes the id, so this form always sets an icon.
        setDrawableAndText(Integer.valueOf(drawableRes), getResources().getString(textRes));
    }

    /**
     * Changes the text and keeps the icon shown now.
     */
    public void setTextOnly(String text) {
        setText(text);
    }
}
