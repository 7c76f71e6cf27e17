/*
 * Row or column of indicator dots in which at most one dot shows the selected drawable. The
 * constructor reads both drawables, the dot size and the margin from XML into a single
 * LayoutParams that every dot shares. setCount grows or shrinks the list of ImageViews to match a
 * count. setPosition repaints all dots when the selected index changes, and currentPosition
 * remembers the last index so repeated calls do nothing.
 */
package com.nortator.xst.punchin_lottery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortator.procalendar.R;

import java.util.ArrayList;

public class EmoticonsIndicatorView extends LinearLayout {

    private Drawable selectedDrawable;
    private Drawable normalDrawable;

    private LayoutParams layoutParams;

    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    private int currentPosition = -1;

    public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.EmoticonsIndicatorView);
        // Attributes are read by position in the styleable array: index 1 is the selected
        // drawable, 0 the normal one, 2 the dot size and 3 the margin.
        selectedDrawable = attributeArray.getDrawable(1);
        normalDrawable = attributeArray.getDrawable(0);
        float densityScale = context.getResources().getDisplayMetrics().density;
        // Defaults scale with screen density; at density 2.0 a dot is 12 px square with 5 px
        // margins.
        int defaultPointSize = (int) (6 * densityScale);
        int defaultPointMargin = (int) (2.5f * densityScale);
        int pointSize = attributeArray.getDimensionPixelSize(2, defaultPointSize);
        int pointMargin = attributeArray.getDimensionPixelSize(3, defaultPointMargin);
        layoutParams = new LayoutParams(pointSize, pointSize);
        // Margins go only along the layout axis, as set by the superclass constructor, and later
        // orientation changes do not update the shared params.
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            layoutParams.rightMargin = pointMargin;
            layoutParams.leftMargin = pointMargin;
        }
        if (getOrientation() == LinearLayout.VERTICAL) {
            layoutParams.bottomMargin = pointMargin;
            layoutParams.topMargin = pointMargin;
        }
        attributeArray.recycle();
    }

    public void setCount(int count) {
        // Surplus dots are removed from the end; shrinking from 5 to 3 removes indices 4 then 3.
        for (int i = imageViews.size() - 1; i >= count; i--) {
            removeView(imageViews.remove(i));
        }
        // Added dots start normal even if one holds the current position, and a later setPosition
        // with that same index returns early without repainting it.
        for (int i = imageViews.size(); i < count; i++) {
            ImageView pointView = new ImageView(getContext());
            pointView.setImageDrawable(normalDrawable);
            addView(pointView, layoutParams);
            imageViews.add(pointView);
        }
    }

    public void setPosition(int pos) {
        if (currentPosition == pos) return;
        currentPosition = pos;
        // An index outside 0..size-1, such as the initial -1, leaves every dot normal.
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setImageDrawable(pos == i ? selectedDrawable : normalDrawable);
        }
    }

    public int getPosition() {
        return currentPosition;
    }
}
