/*
 * A leading-margin span for list items: one indent unit is measured from a fixed sample with the
 * text view's paint, the margin grows by one unit per level, and the marker is drawn inside that
 * margin.
 */
package com.nortator.procalendar.customview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.widget.TextView;

/**
 * Marks a list item: "●" for an unordered item (bulletType -1) or "n." for item n of an ordered
 * list. Each nesting level indents the item by one more marker width.
 */
public class MarkDownBulletSpan implements LeadingMarginSpan {

    /**
     * The widest marker expected, so markers of every item of a list line up.
     */
    private static final String MARKER_SAMPLE = "00. ";

    private final int level;
    private final int color;
    private final int bulletType;
    private final int indent;

    public MarkDownBulletSpan(int level, int color, int bulletType, TextView textView) {
        this.level = level;
        this.color = color;
        this.bulletType = bulletType;
        this.indent = (int) Math.ceil(textView.getPaint().measureText(MARKER_SAMPLE));
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Level 0 takes one unit and each level adds one: with an indent of 30, level 2 gets a
        // margin of 90 on every line of the item.
        return (level + 1) * indent;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // The marker goes on the item's first line only; wrapped lines just keep the margin.
        if (!(text instanceof Spanned) || ((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        String marker = bulletType < 0 ? "●" : bulletType + ".";
        // The paint is shared with the text drawing, so its color and style are saved here and
        // restored after the marker.
        int oldColor = p.getColor();
        Paint.Style oldStyle = p.getStyle();
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        // In right-to-left text x is the right edge, so the marker moves left by the level offset
        // and by its own width.
        float markerX = dir > 0 ? x + level * indent : x - level * indent - p.measureText(marker);
        c.drawText(marker, markerX, baseline, p);
        p.setColor(oldColor);
        p.setStyle(oldStyle);
    }
}
