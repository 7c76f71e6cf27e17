/*
 * Draws the drawable through a matrix made of two parts. baseMatrix fits the whole drawable into
 * the padded view area, and suppMatrix holds the user's zoom and pan on top of it. Every touch
 * event goes to a ScaleGestureDetector and a GestureDetector. Their callbacks change suppMatrix
 * and then call applyMatrix, which maps the drawable bounds through the combined matrix and moves
 * suppMatrix so the image is centered or fills the view to its edges. resetMatrix rebuilds both
 * matrices whenever the drawable or the view size changes, so zoom and pan are lost at those
 * moments. Scale is read from suppMatrix alone, so 1 means the fitted size.
 */
package com.nortator.share.customview.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

/**
 * 可缩放的图片View：图片先完整居中显示（缩放1倍），双指缩放或双击在1、2、3倍之间切换，放大后可拖动；
 * 图片的边缘不会离开View的边缘，比View小的一边居中。单击和长按分别交给点击和长按监听。
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Bounds for the user scale as measured on suppMatrix, where 1 is the fitted size. zoomTo
     * clamps every zoom request into the range from MIN_SCALE to MAX_SCALE.
     */
    public static final float MIN_SCALE = 1.0f;

    public static final float MID_SCALE = 2.0f;

    public static final float MAX_SCALE = 3.0f;

    /**
     * 把图片完整放进View的矩阵
     */
    private Matrix baseMatrix;

    /**
     * 用户缩放和拖动的矩阵
     */
    private Matrix suppMatrix;

    /**
     * Scratch matrix reused by getDrawMatrix and overwritten on each call, so a caller must not
     * keep it across calls.
     */
    private Matrix drawMatrix;

    /**
     * The same instance is returned by every getDisplayRect call and overwritten each time.
     */
    private RectF displayRect;

    /**
     * Buffer that getScale fills through Matrix.getValues, so that no array is allocated per touch
     * event.
     */
    private float[] matrixValues;

    private ScaleGestureDetector scaleDetector;

    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        drawMatrix = new Matrix();
        displayRect = new RectF();
        matrixValues = new float[9];
        // The MATRIX scale type makes the view draw through the matrix passed to setImageMatrix,
        // which resetMatrix and applyMatrix supply.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the previous scale event, so the new scale is the
                // current scale times the factor. For example, at 2.5 a factor of 1.4 gives 3.5,
                // which is clamped to 3.
                float factor = detector.getScaleFactor();
                // A NaN or infinite factor would put NaN or infinity into suppMatrix through
                // postScale, so such events are dropped.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
                zoomTo(target, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets GestureDetector go on to deliver scroll, tap and
                // double-tap callbacks for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // During a pinch, scroll events are ignored so that the image is not dragged while
                // it is being zoomed around the focus.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the image with the finger. applyMatrix then pulls it back
                // inside the bounds.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The tap point is the zoom focus, so the spot under the finger stays in place
                // until applyMatrix corrects the edges.
                zoomTo(nextDoubleTapScale(getScale()), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This callback fires only once a second tap is ruled out, so a double tap never
                // also counts as a click.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    /**
     * 双击时的下一个倍数：1倍到2倍，2倍到3倍，3倍回到1倍
     */
    static float nextDoubleTapScale(float current) {
        // Pinched values snap to the next step. For example, 1.0 and 1.7 give 2, 2.4 gives 3, and
        // 3.0 goes back to 1.
        if (current < MID_SCALE) {
            return MID_SCALE;
        }
        if (current < MAX_SCALE) {
            return MAX_SCALE;
        }
        return MIN_SCALE;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时也会调用，那时矩阵还没有创建
        if (baseMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit, so zoom and pan are reset to scale 1.
        resetMatrix();
    }

    /**
     * 当前的缩放倍数，1倍为图片完整显示
     */
    public float getScale() {
        // Scale is the length of the transformed x axis, the square root of scaleX squared plus
        // skewY squared, so it stays correct if the matrix also rotates. Pure scale 2 gives the
        // square root of 4 plus 0, which is 2.
        suppMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * 以View的中心缩放到指定倍数（限制在1到3倍之间）
     */
    public void setScale(float scale) {
        // The focus is the center of the whole view, padding included, not the center of the
        // padded content.
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * 图片当前在View中的显示区域，没有图片时为null
     */
    public RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable through base and then supp, which gives view coordinates that already
        // include the padding offset.
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // The clamp covers double taps and setScale callers, which do not clamp before calling.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        float current = getScale();
        // Guards the division by current below.
        if (current <= 0) {
            return;
        }
        // Scaling by target over current around the focus reaches the target as an absolute value.
        // For example, current 2 and target 3 posts a factor of 1.5.
        suppMatrix.postScale(target / current, target / current, focusX, focusY);
        applyMatrix();
    }

    private void resetMatrix() {
        Drawable drawable = getDrawable();
        // Both matrices are cleared first, so when there is no drawable or no size the image draws
        // untransformed.
        suppMatrix.reset();
        baseMatrix.reset();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // A zero or negative dimension on either side leaves baseMatrix as the identity instead of
        // fitting to an empty rect.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + viewWidth, getPaddingTop() + viewHeight);
            // CENTER scales uniformly to fit inside and then centers, so at scale 1 one axis fills
            // the view and the other is centered.
            baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        // Base is applied first and supp is post-concatenated, so the user's pan and zoom act in
        // view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * 修正拖动和缩放后的位置：比View小的一边居中，比View大的一边不留空白
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0, dy = 0;
            // Example on x with zero padding and a content width of 1000: a 600-wide image at left
            // 50 gives dx = 200 - 50 = 150, which centers it. A 1500-wide image at left 20 gives
            // dx = -20, which pins its left edge.
            if (rect.width() <= viewWidth) {
                dx = getPaddingLeft() + (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > getPaddingLeft()) {
                dx = getPaddingLeft() - rect.left;
            } else if (rect.right < getPaddingLeft() + viewWidth) {
                dx = getPaddingLeft() + viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = getPaddingTop() + (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > getPaddingTop()) {
                dy = getPaddingTop() - rect.top;
            } else if (rect.bottom < getPaddingTop() + viewHeight) {
                dy = getPaddingTop() + viewHeight - rect.bottom;
            }
            // The correction is stored in suppMatrix, so the next gesture starts from the
            // corrected position.
            suppMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(getDrawMatrix());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Without a drawable, normal ImageView touch handling applies, including click
            // listeners.
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        // Decided once per gesture, on down. A pinch that starts at scale 1 can still be
        // intercepted by the parent until the next down.
        if (parent != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // 放大时自己处理拖动，不让外层（如ViewPager）拦截
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
