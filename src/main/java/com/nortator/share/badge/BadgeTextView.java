/*
 * Text view that draws a small dot at its top-right corner, inside the padding, while any of its
 * named badge keys is on. setBadge registers a key as off, and setBadgeVisible toggles registered
 * keys and triggers a redraw. onDraw paints the dot once when at least one key is on. This lets
 * several sources share the same dot, which disappears only when every key is off.
 */
package com.nortator.share.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BadgeTextView extends AppCompatTextView implements DotBadge{

    /**
     * Created lazily by the first setBadge, so setBadgeVisible relies on a prior setBadge; keys
     * that were never registered are ignored.
     */
    private Map<String, Boolean> badgeStates = null;
    private Paint badgePaint = new Paint();
    private int badgeRadius = 0;  //小红点半径

    public BadgeTextView(Context context) {
        this(context, null);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        badgePaint.setAntiAlias(true);
        badgePaint.setColor(Color.parseColor("#FF4949"));

        float density = context.getResources().getDisplayMetrics().density;
        // The default radius is converted from dp to whole pixels, e.g. 8 px at density 2.
        badgeRadius = (int) (4 * density); //半径4dp
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeStates == null) return;
        //只绘制第一个可见的小红点
        Iterator iterator = badgeStates.keySet().iterator();
        boolean isBreak = false;
        // All visible keys would draw at the same position, so iteration ends once the first one
        // has been drawn.
        while (iterator.hasNext() && !isBreak) {
            String key = (String) iterator.next();
            isBreak = drawBadge(canvas, key);
        }
    }

    private boolean drawBadge(Canvas canvas, String key) {
        boolean visible = badgeStates.get(key);

        if (visible) {
            // The circle's centre sits one radius in from the padded right and top edges. For
            // example, width 60, right padding 0 and radius 8 give x 52.
            canvas.drawCircle(getWidth() - getPaddingRight() - badgeRadius, getPaddingTop() + badgeRadius, badgeRadius, badgePaint);
            return true;
        }
        return false;
    }

    @Override
    public void setBadgeVisible(String key,boolean visible) {

        if (badgeStates.containsKey(key)) {
            badgeStates.put(key, visible);
            invalidate();
        }
    }

    @Override
    public void setBadge(String key) {
        if (badgeStates == null)
            badgeStates = new HashMap<>();
        badgeStates.put(key,false);
    }

    @Override
    public void setBadgeRadius(float radius){
        // The dp value is scaled by screen density and truncated, so 3.5 at density 1.5 becomes 5
        // px.
        badgeRadius = (int) (radius * getResources().getDisplayMetrics().density);
        invalidate();
    }

    @Override
    public void setBadgeColor(int color) {
        badgePaint.setColor(color);
        invalidate();
    }
}
