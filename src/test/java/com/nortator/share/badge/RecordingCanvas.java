/*
 * Records two Canvas drawing calls as short strings in the drawn list, so badge tests can compare
 * what was drawn with a single assertEquals on the list's toString.
 */
package com.nortator.share.badge;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/** Notes the circles and texts a badge draws. */
class RecordingCanvas extends Canvas {

    final List<String> drawn = new ArrayList<>();

    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        // The float coordinates are cast to int, dropping any fraction, so expected strings such
        // as circle 186,12 r12 hold whole numbers; the paint is ignored.
        drawn.add("circle " + (int) cx + "," + (int) cy + " r" + (int) radius);
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        // Only the text is kept, not its position or paint, so the tests check what is printed but
        // not where.
        drawn.add("text " + text);
    }
}
