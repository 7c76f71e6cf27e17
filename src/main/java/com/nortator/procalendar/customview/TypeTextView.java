/*
 * Text view that reads a font directory and file name from its XML attributes and applies the
 * matching asset typeface. Loaded typefaces sit in a static map keyed by asset path and shared by
 * all instances, so views created together reuse one Typeface. Detaching any instance empties the
 * map for every view, and views created later load from assets again.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nortator.procalendar.R;

import java.util.HashMap;

public class TypeTextView extends AppCompatTextView {

    private static HashMap<String, Typeface> typefaceCache;

    /**
     * Frees the static typeface cache.
     */
    public static void clearCache() {
        if (typefaceCache != null) {
            typefaceCache.clear();
            typefaceCache = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearCache();
    }

    public TypeTextView(Context context) {
        this(context, null);
    }

    public TypeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface tf;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypeTextView);
        // Indexes 0 and 1 follow the attribute order in the TypeTextView styleable; the first is
        // read as the directory and the second as the file name.
        String assetsDir = a.getString(0);
        String assetsName = a.getString(1);

        a.recycle();
        // With no file name the default typeface is kept; for example, directory "font" and name
        // "a.ttf" give the key and asset path "font/a.ttf".
        if (!TextUtils.isEmpty(assetsName)) {
            if (!TextUtils.isEmpty(assetsDir)) {
                assetsName = assetsDir + "/" + assetsName;
            }
            if (typefaceCache == null) {
                typefaceCache = new HashMap<>();
            }
            tf = typefaceCache.get(assetsName);
            if (tf == null) {
                tf = Typeface.createFromAsset(context.getAssets(), assetsName);
                typefaceCache.put(assetsName, tf);
            }
            if (tf != null) {
                setTypeface(tf);
            }
        }
    }
}
