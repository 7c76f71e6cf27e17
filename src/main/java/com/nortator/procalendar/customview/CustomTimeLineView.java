/*
 * Draws a vertical column of evenly spaced dots on the right edge, joined by lines, with a
 * right-aligned caption beside each dot. onSizeChanged derives the gap between dots from the view
 * height, and onDraw positions every dot from that gap. Nothing is drawn until
 * setTimePointTextAndSelected has supplied a non-empty selection, and the text list must then hold
 * an entry for each dot index.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.R;

import java.util.List;

/**
 * Description:
 *  自定义时间轴效果
 */

public class CustomTimeLineView extends View {

    private float pointRadius; // 圆点半径

    private int pointSpacing; // 圆点间距离

    private List<Integer> selectedPoints; // 已选中的圆点下标

    private List<String> timePointTexts; // 与圆点对应的时间描述

    private float textSize; // 时间文字的大小

    private int pointCount;

    private int unselectedColor; // 未选中的颜色

    private int selectedColor; // 选中的颜色

    private Context context;

    private RectF pointRect = new RectF();

    private Paint unselectedPaint;

    private Paint selectedPaint;

    private Paint textPaint;

    private int viewWidth;

    private int viewHeight;

    private Paint.FontMetrics fontMetrics;

    public CustomTimeLineView(Context context) {
        this(context, null);
    }

    public CustomTimeLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTimeLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        initPaints();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTimeLineView);
        // Default radius and text size come from CharUtils.dpToPx of 4 and 11.
        pointRadius = typedArray.getDimension(2, CharUtils.dpToPx(context, 4.0F));
        pointCount = typedArray.getInteger(1, 5);
        unselectedColor = typedArray.getColor(0, getResources().getColor(R.color.time_line_point_unselect));
        selectedColor = typedArray.getColor(3, Color.parseColor("#FFFF6200"));
        textSize = typedArray.getDimension(4, CharUtils.dpToPx(context, 11.0F));
        typedArray.recycle();
    }

    private void initPaints() {
        unselectedPaint = new Paint();
        unselectedPaint.setStyle(Paint.Style.FILL);
        unselectedPaint.setAntiAlias(true);
        unselectedPaint.setTextSize(textSize);
        unselectedPaint.setColor(unselectedColor);

        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setTextSize(textSize);
        selectedPaint.setColor(selectedColor);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(getResources().getColor(R.color.base_color_9e));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The height left after all diameters is split into pointCount - 1 gaps, so the first dot
        // touches the top and the last the bottom: 300px with five 4px-radius dots gives (300 -
        // 40) / 4 = 65. The cast drops fractions, which can leave the last dot slightly above the
        // bottom.
        pointSpacing = (int) ((viewHeight - pointCount * pointRadius * 2) / (pointCount - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTimeLine(canvas);
    }

    private void drawTimeLine(Canvas canvas) {
        for (int i = 0; i < pointCount; i++) {
            // Dot i starts after i diameters and i gaps; in the example dot 2 spans y 146 to 154.
            pointRect.left = viewWidth - 2 * pointRadius;
            pointRect.right = viewWidth;
            pointRect.top = i * pointSpacing + i * 2 * pointRadius;
            pointRect.bottom = i * pointSpacing + (i + 1) * 2 * pointRadius;

            // An empty or missing selection ends the whole draw on the first pass, so not even
            // unselected dots appear.
            if (selectedPoints == null || selectedPoints.size() == 0) {
                return;
            }
            // A selected dot and its caption share selectedPaint; otherwise the caption uses the
            // neutral text paint.
            if (selectedPoints.contains(i)) {
                canvas.drawOval(pointRect, selectedPaint);
                drawPointText(canvas, i, selectedPaint);
            } else {
                canvas.drawOval(pointRect, unselectedPaint);
                drawPointText(canvas, i, textPaint);
            }

            // The connector runs down the dots' centre line from this dot's bottom to the next
            // dot's top, and is skipped after the last dot.
            if (i != pointCount - 1) {
                canvas.drawLine(viewWidth - pointRadius, pointRect.bottom, viewWidth - pointRadius, pointRect.bottom + pointSpacing, unselectedPaint);
            }
        }
    }

    /**
     * Captions end one radius left of the dot, at viewWidth - 3 * radius, with the baseline at the
     * dot's bottom; index 0 drops that baseline by 1dp and index 4 raises it by 1dp.
     */
    private void drawPointText(Canvas canvas, int i, Paint paint) {
        String text = timePointTexts.get(i);
        if (i == 0) {
            canvas.drawText(text, viewWidth - 3 * pointRadius - paint.measureText(text), 2 * pointRadius + CharUtils.dpToPx(context, 1.0F), paint);
        } else if (i == 4) {
            canvas.drawText(text, viewWidth - 3 * pointRadius - paint.measureText(text), i * pointSpacing + (i + 1) * 2 * pointRadius - CharUtils.dpToPx(context, 1.0F), paint);
        } else {
            // The second line goes one font height lower and 5dp further left; all other lines
            // share the dot-bottom baseline.
            if (text.contains("\n")) {
                String[] textLines = text.split("\n");
                for (int k = 0; k < textLines.length; k++) {
                    if (k == 1) {
                        fontMetrics = paint.getFontMetrics();
                        canvas.drawText(textLines[k], viewWidth - pointRadius * 3 - paint.measureText(textLines[k]) - CharUtils.dpToPx(context, 5.0F), i * pointSpacing + (i + 1) * 2 * pointRadius + (fontMetrics.bottom - fontMetrics.top), paint);
                    } else {
                        canvas.drawText(textLines[k], viewWidth - pointRadius * 3 - paint.measureText(textLines[k]), i * pointSpacing + (i + 1) * 2 * pointRadius, paint);
                    }
                }
            } else {
                canvas.drawText(text, viewWidth - 3 * pointRadius - paint.measureText(text), i * pointSpacing + (i + 1) * 2 * pointRadius, paint);
            }
        }
    }

    /**
     * 设置圆点的文本内容及选中的圆点下标
     */
    public void setTimePointTextAndSelected(List<String> timePointTexts, List<Integer> selectedPoints) {
        this.timePointTexts = timePointTexts;
        this.selectedPoints = selectedPoints;
    }
}
