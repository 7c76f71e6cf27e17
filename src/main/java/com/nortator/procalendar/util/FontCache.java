/*
 * Process-wide singleton that loads one asset font on first use and hands out a new span per call.
 * Loading happens once in the private constructor, and a failed load leaves the font null. Every
 * later request then returns null instead of a span, so callers must check the result before
 * applying it.
 */
package com.nortator.procalendar.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the title font from assets once per process and hands out spans that use it.
 */
public class FontCache {

    private static final String TITLE_FONT = "font/NotoMedium.ttf";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static FontCache instance;

    /**
     * Null when the asset could not be loaded.
     */
    private Typeface typeface;

    private FontCache(Context context) {
        try {
            // createFromAsset throws a RuntimeException when the asset is missing or unreadable;
            // that is caught here and leaves the font null.
            typeface = Typeface.createFromAsset(context.getAssets(), TITLE_FONT);
        } catch (RuntimeException e) {
            typeface = null;
        }
    }

    /**
     * Synchronized so two threads racing on first use load the font only once.
     */
    public static synchronized FontCache getInstance(Context context) {
        if (instance == null) {
            // The application context is used for loading, so the caller's Activity is not
            // involved in creating the singleton.
            instance = new FontCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A new span on every call, since one span object can cover only one range of a text; null
     * when the font is missing, so the text keeps its own font.
     */
    public CustomTypefaceSpan getTypefaceHolder() {
        return typeface == null ? null : new CustomTypefaceSpan(typeface);
    }
}
