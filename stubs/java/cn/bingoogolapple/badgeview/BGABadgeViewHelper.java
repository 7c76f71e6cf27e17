// Stands in for cn.bingoogolapple.badgeview (BGABadgeView)'s BGABadgeViewHelper: keeps a badge's
// state and style (colours, text size, padding, gravity) for one view and draws the badge over it:
// a dot, or the text in a rounded pill.
package cn.bingoogolapple.badgeview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

public class BGABadgeViewHelper {

    /** Where the badge sits on the view. */
    public enum BadgeGravity {
        /**
         * RightTop is the only gravity in this stub. The library's enum also offers RightCenter
         * and RightBottom.
         */
        RightTop
    }

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int bgColor = Color.RED;
    private int textColor = Color.WHITE;
    private float textSize;
    private float padding;
    private BadgeGravity gravity = BadgeGravity.RightTop;
    private boolean showing;
    private String text;

    BGABadgeViewHelper(View view) {
        this.view = view;
        textSize = sp(10);
        padding = dp(4);
    }

    /** Sets the badge's background colour. */
    public void setBadgeBgColorInt(int color) {
        bgColor = color;
        view.invalidate();
    }

    /** Sets the badge text's colour. */
    public void setBadgeTextColorInt(int color) {
        textColor = color;
        view.invalidate();
    }

    /** Sets the badge's gravity on the view. */
    public void setBadgeGravity(BadgeGravity gravity) {
        // The stub stores the gravity, but draw never reads it and always places the badge at the
        // view's top right corner. The library places the badge by the gravity it is given.
        this.gravity = gravity;
        view.invalidate();
    }

    /** Sets the badge text's size in sp. */
    public void setBadgeTextSizeSp(int sp) {
        textSize = sp(sp);
        view.invalidate();
    }

    /** Sets the padding around the badge text (and the dot's radius) in dp. */
    public void setBadgePaddingDp(int dp) {
        padding = dp(dp);
        view.invalidate();
    }

    void showDot() {
        showing = true;
        text = null;
        view.invalidate();
    }

    void showText(String badgeText) {
        showing = true;
        text = badgeText;
        view.invalidate();
    }

    void hide() {
        showing = false;
        view.invalidate();
    }

    boolean isShowing() {
        return showing;
    }

    /** Draws the badge, if shown, over the view's content. */
    void draw(Canvas canvas) {
        if (!showing) {
            return;
        }
        paint.setTextSize(textSize);
        float height;
        float width;
        if (text == null || text.isEmpty()) {
            height = padding * 2;
            width = height;
        } else {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            height = metrics.descent - metrics.ascent + padding;
            width = Math.max(height, paint.measureText(text) + padding * 2);
        }
        // RightTop, the one gravity: the badge's corner is the view's top right corner.
        float right = view.getWidth();
        bounds.set(right - width, 0, right, height);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        canvas.drawRoundRect(bounds, height / 2, height / 2, paint);
        if (text != null && !text.isEmpty()) {
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = bounds.centerY() - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(text, bounds.centerX(), baseline, paint);
        }
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                view.getResources().getDisplayMetrics());
    }

    private float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                view.getResources().getDisplayMetrics());
    }
}
