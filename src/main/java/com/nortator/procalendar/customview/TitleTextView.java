/*
 * Text view that always renders in the NotoMedium font from assets; both shorter constructors
 * delegate to the three-argument one, which sets the typeface after super.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TitleTextView extends AppCompatTextView {

    public TitleTextView(Context context) {
        this(context, null);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A new Typeface is created from assets for every instance, since nothing is cached here.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/NotoMedium.ttf"));
    }

}
