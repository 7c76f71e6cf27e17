/*
 * Draws a prize wheel with sectors laid out clockwise from twelve o'clock and turned by the
 * rotation field, with a fixed pointer drawn on top. stopAt and stopAtDefault choose a resting
 * angle and an optional prize. spinTo then animates rotation through five extra turns to that
 * angle over 3.6 s while slowing down. Each frame stores the value and redraws. At the end,
 * rotation is folded back into 0 to 360 and the listener gets the prize when both are set. Only
 * one spin runs at a time.
 */
package com.nortator.xst.punchin_lottery.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽奖转盘：奖品按顺时针排成扇区，指针固定在正上方。stopAt 让转盘转几圈后把该扇区停在指针下，
 * 停下后通知监听器。
 */
public class LotterySpanView extends View {

    /**
     * 转盘上的一个奖品
     */
    public interface LotterySpanData {
        String getTitle();

        String getSubtitle();

        String getUrl();
    }

    public interface SpanListener {
        void onSpanSelected(LotterySpanData data);
    }

    /**
     * Full turns added before the wheel reaches its resting angle.
     */
    private static final int TURNS = 5;
    private static final long DURATION = 3600;
    /**
     * Sectors alternate between these two colors by index parity.
     */
    private static final int[] SECTOR_COLORS = {Color.parseColor("#FFF4D6"), Color.parseColor("#FFD98A")};

    private final List<LotterySpanData> lotteries = new ArrayList<>();
    private SpanListener spanListener;
    /**
     * The latest spin, kept so that isRunning and onDetachedFromWindow can inspect it or cancel
     * it.
     */
    private ValueAnimator animator;
    /**
     * 转盘当前转过的角度（顺时针，0~360）
     */
    private float rotation;
    /**
     * Multiplies the pointer size. At 1 the pointer is scaled to a quarter of the wheel radius.
     */
    private float markScale = 1.0f;

    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path markPath = new Path();

    public LotterySpanView(Context context) {
        this(context, null);
    }

    public LotterySpanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotterySpanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.parseColor("#FF6E3A"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels using the user's font scale.
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        markPaint.setColor(Color.parseColor("#FD5B4E"));
    }

    public void setSpanListener(SpanListener spanListener) {
        this.spanListener = spanListener;
    }

    public void setLotteries(List<LotterySpanData> lotteries) {
        this.lotteries.clear();
        if (lotteries != null) {
            this.lotteries.addAll(lotteries);
        }
        invalidate();
    }

    public List<LotterySpanData> getLotteries() {
        return lotteries;
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    public void setMarkScale(float markScale) {
        this.markScale = markScale;
        invalidate();
    }

    /**
     * 扇区的角度
     */
    private float sweepAngle() {
        // An empty list gives a full circle instead of dividing by zero.
        return lotteries.isEmpty() ? 360f : 360f / lotteries.size();
    }

    /**
     * 让 index 扇区的中线对准正上方指针时转盘的角度
     */
    public float restAngleOf(int index) {
        // The middle of sector i sits (i + 0.5) sweeps clockwise from the top, so turning the
        // wheel by the rest of the circle brings it up. With 6 prizes the sweep is 60, and index 2
        // gives 360 - 150 = 210.
        float angle = 360f - (index + 0.5f) * sweepAngle();
        return angle % 360f;
    }

    /**
     * 转几圈后停在 index 扇区，停下后通知监听器；转动中的调用被忽略
     */
    public void stopAt(int index) {
        // An out-of-range index, which is every index on an empty wheel, spins back to 0 and
        // notifies no one.
        if (index < 0 || index >= lotteries.size()) {
            stopAtDefault(-1);
            return;
        }
        spinTo(restAngleOf(index), lotteries.get(index));
    }

    /**
     * 没有抽中奖品：转几圈后回到初始位置；index 有效时停下后仍通知该扇区
     */
    public void stopAtDefault(int index) {
        // Resting angle 0 puts the boundary between the last sector and sector 0 under the
        // pointer, so no sector's middle is under it.
        LotterySpanData data = index >= 0 && index < lotteries.size() ? lotteries.get(index) : null;
        spinTo(0f, data);
    }

    private void spinTo(float restAngle, final LotterySpanData data) {
        // A call made during a spin is dropped, and its prize is never reported.
        if (isRunning()) {
            return;
        }
        float start = rotation % 360f;
        // Clockwise distance from the current angle to the target, kept in 0 to 360. From 210 to
        // 90 it is (90 - 210 + 360) % 360 = 240.
        float delta = (restAngle - start + 360f) % 360f;
        // In that example the spin ends at 210 + 1800 + 240 = 2250, which is 90 modulo 360.
        float end = start + TURNS * 360f + delta;
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator(2f));
        animator.addUpdateListener(animation -> {
            rotation = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Folding back keeps the next spin's start below 360.
                rotation = rotation % 360f;
                invalidate();
                if (data != null && spanListener != null) {
                    spanListener.onSpanSelected(data);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The wheel fits the smaller side of the padded content area and is centered inside it.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.save();
        // Only the sectors and titles turn. The pointer is drawn after restore, so it stays fixed.
        canvas.rotate(rotation, cx, cy);
        float sweep = sweepAngle();
        for (int i = 0; i < lotteries.size(); i++) {
            // 第 0 个扇区从正上方开始顺时针排列
            float startAngle = -90f + i * sweep;
            sectorPaint.setColor(SECTOR_COLORS[i % SECTOR_COLORS.length]);
            canvas.drawArc(oval, startAngle, sweep, true, sectorPaint);
            String title = lotteries.get(i).getTitle();
            if (title != null) {
                canvas.save();
                // Turns the top of the wheel to the sector's middle. Sector 0 with sweep 60 starts
                // at -90, so the turn is -90 + 30 + 90 = 30 degrees, and the title drawn upright
                // at 0.7 of the radius above center lands there.
                canvas.rotate(startAngle + sweep / 2f + 90f, cx, cy);
                canvas.drawText(title, cx, cy - radius * 0.7f, textPaint);
                canvas.restore();
            }
        }
        canvas.restore();

        // 指针
        float markSize = radius * 0.25f * markScale;
        markPath.reset();
        markPath.moveTo(cx, cy - markSize * 1.6f);
        markPath.lineTo(cx - markSize * 0.5f, cy);
        markPath.lineTo(cx + markSize * 0.5f, cy);
        markPath.close();
        canvas.drawPath(markPath, markPaint);
        canvas.drawCircle(cx, cy, markSize * 0.6f, markPaint);
    }
}
