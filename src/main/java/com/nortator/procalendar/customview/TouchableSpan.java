/*
 * Clickable text span meant to be subclassed, where a selected flag set by callers controls a
 * tinted highlight behind the text while the text colour stays a fixed grey.
 */
package com.nortator.procalendar.customview;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class TouchableSpan extends ClickableSpan {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#FF888888"));
        // The background is transparent when not selected, so only a selected span shows the
        // highlight, and it changes when the text is next drawn.
        ds.bgColor = isSelected() ? Color.parseColor("#590F6BD4") : 0x00000000;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }
}
