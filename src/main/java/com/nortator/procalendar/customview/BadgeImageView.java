/*
 * Draws a count badge over the top-right corner of an image. Counts 1–9 get a filled circle with
 * the digit. Counts of 10 or more get a 20×12dp background bitmap holding the number, or "99+"
 * from 100 up. Zero or negative counts show nothing. onSizeChanged computes the badge position and
 * builds that bitmap, so it runs before any badge of 10 or more can be drawn. setBadgeNum stores
 * the count and triggers a redraw.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.R;

/**
 * 消息提示控件
 */

public class BadgeImageView extends AppCompatImageView {

    private Context context;
    /**
     * Fills the circle for single-digit counts and is also the paint used to draw the bitmap
     * background.
     */
    private Paint bgPaint = new Paint();
    private Paint textPaint = new Paint();
    private int radius = 0;

    private float textSize;
    /**
     * Distances are in pixels. Attribute indices into R.styleable.BadgeImageView are positional.
     */
    private float textOffset;   // 文字偏移量

    private float xOffset;      //右上角x坐标偏移量
    /**
     * In the code this shifts the badge's vertical center, not the text.
     */
    private float paddingX;     //背景Y坐标偏移量
    /**
     * In the code this shifts the text's vertical position.
     */
    private float paddingY;     //文字Y坐标偏移量

    private float centerX;
    private float centerY;
    private float textY;

    private int badgeNum;
    /**
     * Captured before setTextSize, so it reflects the paint's text size at that moment.
     */
    private Paint.FontMetrics fontMetrics;

    private Bitmap badgeBitmap;

    private Rect srcRect;
    private Rect dstRect;

    private int halfBitmapHeight;
    private int halfBitmapWidth;

    public BadgeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadgeImageView);

        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#ffff6200"));
        bgPaint.setStyle(Paint.Style.FILL);

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#ffffffff"));           //文字颜色
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        fontMetrics = textPaint.getFontMetrics();

        radius = (int) a.getDimension(2,  (int)(6 * getResources().getDisplayMetrics().density));
        textSize = a.getDimension(0, getResources().getDimension(R.dimen.textsize_9));
        textPaint.setTextSize(textSize);
        textOffset = a.getDimension(3, CharUtils.dpToPx(context,2.0F));
        xOffset = a.getDimension(5, CharUtils.dpToPx(context,-1.0F));
        paddingX = a.getDimension(6, 0);
        paddingY = a.getDimension(4, CharUtils.dpToPx(context,2.0F));
        // Half-extents of the wide badge: 12dp tall by 20dp wide in total.
        halfBitmapHeight = (int) (6 * getResources().getDisplayMetrics().density);
        halfBitmapWidth = (int) (10 * getResources().getDisplayMetrics().density);
        a.recycle();
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeImageView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This places the circle's right edge at the view's right edge, then shifts it by xOffset.
        // For example, width 100, radius 12 and xOffset -2 give centerX 86.
        centerX = getWidth() - radius + xOffset;
        centerY = getPaddingTop() + radius + paddingX;
        // This value is adjusted again in onDraw by the font metrics to center the digits.
        textY = getPaddingTop() + radius - textOffset + paddingY;
        // Rebuilt on every size change.
        badgeBitmap = toBitmap(context.getResources().getDrawable(R.drawable.shape_badge_background));
        srcRect = new Rect(0, 0, badgeBitmap.getWidth(), badgeBitmap.getHeight());
        // The wide badge is centered on the same point as the circle.
        dstRect = new Rect((int)(centerX - halfBitmapWidth), (int)(centerY - halfBitmapHeight), (int)(centerX + halfBitmapWidth), (int)(centerY + halfBitmapHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeNum > 0 && badgeNum < 10) {
            canvas.drawCircle(centerX, centerY, radius, bgPaint);
            // Subtracting (top + bottom) / 2 moves the baseline so that the glyphs sit centered
            // around textY.
            canvas.drawText(badgeNum + "", centerX, textY - (fontMetrics.top / 2 + fontMetrics.bottom / 2), textPaint);
        } else if (badgeNum > 9) {
            // srcRect and dstRect scale the whole bitmap into the 20×12dp box.
            canvas.drawBitmap(badgeBitmap, srcRect, dstRect, bgPaint);
            if (badgeNum < 100)
                canvas.drawText(badgeNum + "", centerX, textY - (fontMetrics.top / 2 + fontMetrics.bottom / 2), textPaint);
            else
                canvas.drawText("99+", centerX, textY - (fontMetrics.top / 2 + fontMetrics.bottom / 2), textPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A bitmap drawable is returned as is; the srcRect/dstRect pair scales it when drawn.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables, such as shapes, are drawn into a bitmap exactly the size of dstRect.
        Bitmap bitmap = Bitmap.createBitmap(2 * halfBitmapWidth, 2 * halfBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public void setBadgeNum(int badgeNum) {
        this.badgeNum = badgeNum;
        // Forces onDraw to pick the badge form for the new count.
        invalidate();
    }

    public int getBadgeNum() { return this.badgeNum; }
}
