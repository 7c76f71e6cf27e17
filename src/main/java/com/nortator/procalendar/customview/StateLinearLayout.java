/*
 * A LinearLayout subclass that adds only its constructors; the one- and two-argument forms chain
 * to the three-argument form with a default style of 0.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可选中的容器：选中状态传给子视图，由背景和文字颜色的选择器显示出来
 */
public class StateLinearLayout extends LinearLayout {

    public StateLinearLayout(Context context) {
        this(context, null);
    }

    public StateLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
