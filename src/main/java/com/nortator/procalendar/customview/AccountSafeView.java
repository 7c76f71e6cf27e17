/*
 * Draws an account-security meter made of up to three horizontal bars plus a one-character label.
 * setAccountGrade maps 低/中/高 to grade 3/2/1 and redraws. onDraw then fills fewer bars the lower
 * the grade, always keeping the rightmost bars. onSizeChanged must run before drawing, because it
 * computes the vertical center and the text baseline used by onDraw.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.nortator.procalendar.R;

/**
 * Describe：账户安全控件
 */

public class AccountSafeView extends View {

    // paint
    private Paint fillPaint;
    private Paint textPaint;
    /**
     * Colors and text size come from R.styleable.AccountSafeView by position. The default 0xFFFFFF
     * has zero alpha, so an unset color draws nothing visible.
     */
    private int highColor;
    private int midColor;
    private int lowColor;

    // params
    private int grade = -1;
    private Context context;
    private float textSize;
    /**
     * Converts the dp offsets in onDraw to pixels.
     */
    private float density;  // 屏幕像素密度
    private int centerY;    // 控件中心Y坐标
    /**
     * Baseline that vertically centers the label on centerY.
     */
    private int textBaseline;

    public AccountSafeView(Context context) {
        this(context, null);
    }

    public AccountSafeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountSafeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Read once here, because onDraw scales every hard-coded offset by it.
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccountSafeView);
        highColor = a.getColor(0, 0xFFFFFF);
        // Attribute index 2 holds the mid color and index 1 the low color, so the indices are not
        // in high/mid/low order.
        midColor = a.getColor(2, 0xFFFFFF);
        lowColor = a.getColor(1, 0xFFFFFF);
        // The default of 14 is in pixels, not scaled by density.
        textSize = a.getDimension(4, 14);
        a.recycle();
        initPaints();
    }

    /**
     * 低=3; 中=2; 高=1
     */
    public void setAccountGrade(String str) {
        // Any other string, including null, leaves the grade unchanged, but the view is still
        // invalidated.
        if ("低".equals(str)) {
            grade = 3;
        } else if ("中".equals(str)) {
            grade = 2;
        } else if ("高".equals(str)) {
            grade = 1;
        }
        invalidate();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        // Centered alignment makes the x in drawText the middle of the label.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerY = this.getHeight() / 2;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Font metric top is negative, so the baseline lands below center. For example, centerY
        // 20, top -15 and bottom 4 give 20 + 7.5 - 2 = 25.5, truncated to 25.
        textBaseline = (int) ((centerY - metrics.top / 2) - metrics.bottom / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // -1 means no grade has been set, so nothing is drawn.
        if (grade == -1) {
            return;
        }
        if (grade == 1) {
            fillPaint.setColor(highColor);
            textPaint.setColor(highColor);
            // Bars are 17dp wide and 8dp tall, with left edges at 0, 24 and 48dp (7dp gaps). At
            // density 2 this first bar spans x 0–34 px.
            canvas.drawRect(0, centerY - 4 * density, 17 * density, centerY + 4 * density, fillPaint);
            canvas.drawRect(24 * density, centerY - 4 * density, 41 * density, centerY + 4 * density, fillPaint);
            canvas.drawRect(48 * density, centerY - 4 * density, 65 * density, centerY + 4 * density, fillPaint);
            // The label is centered 13dp right of the last bar's end.
            canvas.drawText("高", 78 * density, textBaseline, textPaint);
        } else if (grade == 2) {
            fillPaint.setColor(midColor);
            textPaint.setColor(midColor);
            // Grade 2 skips the leftmost bar but keeps the positions of the other two.
            canvas.drawRect(24 * density, centerY - 4 * density, 41 * density, centerY + 4 * density, fillPaint);
            canvas.drawRect(48 * density, centerY - 4 * density, 65 * density, centerY + 4 * density, fillPaint);
            canvas.drawText("中", 78 * density, textBaseline, textPaint);
        } else if (grade == 3) {
            fillPaint.setColor(lowColor);
            textPaint.setColor(lowColor);
            canvas.drawRect(48 * density, centerY - 4 * density, 65 * density, centerY + 4 * density, fillPaint);
            canvas.drawText("低", 78 * density, textBaseline, textPaint);
        }
    }


}
