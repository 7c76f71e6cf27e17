/*
 * An image view that can be moved by a PathSegment, whose x and y become its translation from its
 * laid-out position.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class AnimateImageView extends AppCompatImageView {

    public AnimateImageView(Context context) {
        super(context);
    }

    public AnimateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTranslate(PathSegment point) {
        this.setTranslationX(point.x);
        this.setTranslationY(point.y);
    }

}
