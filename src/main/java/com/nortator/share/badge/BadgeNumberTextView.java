/*
 * Text view that draws a numbered circular badge over its text. Gravity chooses one of five
 * placements, and the count is capped at 99+ when drawn. The setters store radius and margin in
 * pixels, along with colours, gravity and count, then invalidate so onDraw repaints. onDraw first
 * draws the text, returns early when the count is not positive, and otherwise dispatches to a
 * placement method. Each placement method draws the circle and then the number on a baseline
 * shifted to centre it vertically.
 */
package com.nortator.share.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

public class BadgeNumberTextView extends AppCompatTextView implements NumberBadge {
    private TextPaint textPaint = new TextPaint();
    private Paint badgePaint = new Paint();
    private int gravity = Gravity.CENTER;
    /**
     * The setters convert radius and margin from dp to pixels; count is kept unchanged and capped
     * only in the drawn string.
     */
    private int radius = 0, margin = 0, count = 0;

    public BadgeNumberTextView(Context context) {
        this(context, null);
    }

    public BadgeNumberTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float density = getResources().getDisplayMetrics().density;

        badgePaint.setColor(Color.parseColor("#FC7019"));
        badgePaint.setAntiAlias(true);
        // Default circle radius of 12 dp, e.g. 36 px at density 3; the number uses 8 dp text.
        radius = (int) (12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER); // 设置文本居中对齐
        textPaint.setTextSize(8 * density);  //设置文字大小
        textPaint.setColor(Color.WHITE);  //设置文字颜色
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (count <= 0) {
            return;
        }

        // Each supported gravity maps to exactly one draw method, and unlisted values such as TOP
        // or BOTTOM leave the badge undrawn.
        switch (gravity) {
            case Gravity.START:
                drawTopLeft(canvas);
                break;
            case Gravity.CENTER:
                drawTopCenter(canvas);
                break;
            case Gravity.END:
                drawTopRight(canvas);
                break;
            case Gravity.RIGHT:
                drawRightCenter(canvas);
                break;
            case Gravity.LEFT:
                drawLeftCenter(canvas);
                break;
        }
    }

    //右边居中
    private void drawRightCenter(Canvas canvas) {

        // The circle is inset from the right edge by margin plus radius, with padding not applied.
        // For example, width 120, margin 0 and radius 24 give cx 96.
        float cx = getWidth()  - margin - radius;
        // Integer division: a height of 51 gives 25 before the conversion to float.
        float cy = getHeight() / 2;

        // 用 radius 画圆
        canvas.drawCircle(cx, cy, radius, badgePaint);

        // 文字高度
        float textHeight = textPaint.descent() + textPaint.ascent();
        // descent plus a negative ascent is usually negative, so this pushes the baseline down by
        // half the glyph height. For example, -12 moves cy down 6.
        cy -= textHeight / 2;
        // Counts over 99 collapse to 99+, so 100 and 1000 both read 99+.
        String countString = count > 99 ? "99+" : String.valueOf(count);
        canvas.drawText(countString, cx, cy, textPaint);
    }

    //左边居中
    private void drawLeftCenter(Canvas canvas) {
        float cx = margin + radius;
        float cy = getHeight() / 2;

        // 用 radius 画圆
        canvas.drawCircle(cx, cy, radius, badgePaint);

        // 文字高度
        float textHeight = textPaint.descent() + textPaint.ascent();
        cy -= textHeight / 2;
        String countString = count > 99 ? "99+" : String.valueOf(count);
        canvas.drawText(countString, cx, cy, textPaint);
    }

    // 上方居中
    private void drawTopCenter(Canvas canvas) {
        // The circle's left edge sits at the horizontal middle plus margin. For example, width 80,
        // margin 2 and radius 24 give cx 66.
        float cx = getWidth() / 2 + margin + radius;
        float cy = getPaddingTop() + radius;  //中心点距顶部距离为半径

        // 用 radius 画圆
        canvas.drawCircle(cx, cy, radius, badgePaint);

        // 文字高度
        float textHeight = textPaint.descent() + textPaint.ascent();
        cy -= textHeight / 2;
        String countString = count > 99 ? "99+" : String.valueOf(count);
        canvas.drawText(countString, cx, cy, textPaint);
    }


    private void drawTopLeft(Canvas canvas) {
        // Left padding is not applied here, but top padding is, so the circle hugs the padded top
        // edge at the left.
        float cx = margin + radius;
        float cy = getPaddingTop() + radius;

        // 用 radius 画圆
        canvas.drawCircle(cx, cy, radius, badgePaint);

        // 文字高度
        float textHeight = textPaint.descent() + textPaint.ascent();
        cy -= textHeight / 2;
        String countString = count > 99 ? "99+" : String.valueOf(count);
        canvas.drawText(countString, cx, cy, textPaint);
    }

    private void drawTopRight(Canvas canvas) {
        // Same vertical placement as drawTopLeft, mirrored to the right edge without right
        // padding.
        float cx = getWidth()  - margin - radius;
        float cy = getPaddingTop() + radius;

        // 用 radius 画圆
        canvas.drawCircle(cx, cy, radius, badgePaint);

        // 文字高度
        float textHeight = textPaint.descent() + textPaint.ascent();
        cy -= textHeight / 2;
        String countString = count > 99 ? "99+" : String.valueOf(count);
        canvas.drawText(countString, cx, cy, textPaint);
    }

    @Override
    public void setBadgeRadius(float radius) {
        this.radius = (int) (radius * getResources().getDisplayMetrics().density);
        // When no badge is visible the redraw is skipped, because nothing drawn depends on the
        // radius until the count is positive.
        if (count > 0)
            invalidate();
    }

    @Override
    public void setBadgeMargin(float margin) {

        this.margin = (int) (margin * getResources().getDisplayMetrics().density);
        // Always invalidates, regardless of the count, like setBadgeGravity.
        invalidate();
    }

    @Override
    public void setBadgeTextColor(int color) {
        textPaint.setColor(color);
        if (count > 0)
            invalidate();
    }

    @Override
    public void setBadgeColor(int color) {
        badgePaint.setColor(color);
        if (count > 0)
            invalidate();
    }

    @Override
    public void setBadgeGravity(int optGravity) {
        gravity = optGravity;
        invalidate();
    }

    @Override
    public void setBadgeCount(int count) {
        // Repeating the current count does nothing. A zero or negative count hides the badge on
        // the next draw.
        if (this.count == count)
            return;
        this.count = count;
        invalidate();
    }
}
