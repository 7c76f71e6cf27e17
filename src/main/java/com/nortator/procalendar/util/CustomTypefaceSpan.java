/*
 * Puts a loaded Typeface on the paint for both drawing and measuring, so text width and rendering
 * agree. Bold or italic that the covered text already asks for, but that the new font lacks, is
 * simulated on the paint before the new face is set.
 */
package com.nortator.procalendar.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets a loaded Typeface (e.g. an asset font) on the text it covers; TypefaceSpan only takes a
 * family name.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Called for drawing; the same rules are used for measuring below.
        apply(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint, typeface);
    }

    /**
     * A bold or italic style the font itself lacks is kept by faking it on the paint.
     */
    private static void apply(Paint paint, Typeface typeface) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // Style bits the old face had and the new one lacks. Example: old bold (1), new regular
        // (0) gives fake = 1, so bold is faked. If the new face is already bold, fake is 0 and
        // nothing is faked.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew leans glyphs to the right, imitating italic.
            paint.setTextSkewX(-0.25f);
        }
        // Set after the old style has been read, since reading it afterwards would only see the
        // new face.
        paint.setTypeface(typeface);
    }
}
