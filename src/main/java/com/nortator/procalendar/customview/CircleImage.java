/*
 * Draws its image as a centre-cropped circle, with an optional solid fill underneath and a stroked
 * ring on top. Every image setter turns its input into a Bitmap and calls updateShader, which
 * builds a clamped BitmapShader, sets up the three paints, derives the image and border radii from
 * the view size and fits the shader matrix. onDraw then only draws circles with those paints.
 * Geometry changes (size, image, border width, overlay) go through updateShader, while colour
 * changes only update a paint and invalidate.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.nortator.procalendar.R;

public class CircleImage extends AppCompatImageView {

    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Edge length of the bitmap a ColorDrawable is drawn into, since it has no intrinsic size.
     */
    private static final int DEFAULT_SCALE      = 2;
    private final        RectF       imageRect  = new RectF();
    private final        RectF       viewRect    = new RectF();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Neither flag has an initializer, so values written by setters running inside the superclass
     * constructor survive; isReady stays false until init, and pendingSetup records an
     * updateShader request made before then.
     */
    private boolean isReady;
    private boolean pendingSetup;
    private int bitmapHeight;
    private int bitmapWidth;
    private BitmapShader shader;
    private Bitmap bitmap;
    private ColorFilter colorFilter;
    private int borderWidth = 0;
    private int borderColor = Color.BLACK;
    private int fillColor = Color.TRANSPARENT;
    private boolean borderOverlay;
    private float imageRadius;
    private float borderRadius;

    public CircleImage(Context context) {
        super(context);
        init();
    }

    public CircleImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImage, defStyleAttr, 0);
        // Indices are positions in the CircleImage styleable; each default matches the field's own
        // default.
        borderOverlay = a.getBoolean(1, false);
        borderWidth = a.getDimensionPixelSize(2, 0);
        borderColor = a.getColor(0, Color.BLACK);
        fillColor = a.getColor(3, Color.TRANSPARENT);
        a.recycle();

        init();
    }

    private void init() {
        // Calls the superclass directly, because the override below accepts CENTER_CROP without
        // passing it on.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        isReady = true;

        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        if (fillColor != Color.TRANSPARENT) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, imageRadius, fillPaint);
        }

        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, imageRadius, imagePaint);

        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, borderRadius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(@ColorInt int borderColor) {
        // A colour change moves nothing, so only the paint is updated and a redraw requested.
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderColorResource(@ColorRes int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(@ColorInt int fillColor) {
        if (fillColor == this.fillColor) {
            return;
        }
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setFillColorResource(@ColorRes int fillColorRes) {
        setFillColor(getContext().getResources().getColor(fillColorRes));
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateShader();
    }

    public boolean isBorderOverlay() {
        return borderOverlay;
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // drawableToBitmap can yield null, after which updateShader skips shader setup and onDraw
        // draws nothing.
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // A null uri clears the bitmap instead of converting whatever drawable the superclass
        // still holds.
        bitmap = uri != null ? drawableToBitmap(getDrawable()) : null;
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (cf == colorFilter) {
            return;
        }

        this.colorFilter = cf;
        imagePaint.setColorFilter(colorFilter);
        invalidate();
    }

    /**
     * A BitmapDrawable's bitmap is returned as is; other drawables are drawn into a new bitmap of
     * their intrinsic size. A non-positive intrinsic size makes Bitmap.createBitmap throw, which
     * is caught and turned into null.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(DEFAULT_SCALE, DEFAULT_SCALE, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns early before init (marking the request pending), while width and height are both
     * zero (onSizeChanged calls again), and with no bitmap (only redraws).
     */
    private void updateShader() {
        if (!isReady) {
            pendingSetup = true;
            return;
        }

        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        if (bitmap == null) {
            invalidate();
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());

        // The stroke is centred on its radius, so subtracting the width keeps the ring inside the
        // view: a 100x80 view with a 4px border gives min(38, 48) = 38, the stroke spanning 36 to
        // 40.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2f, (viewRect.width() - borderWidth) / 2f);

        imageRect.set(viewRect);
        // Without overlay the image is inset by the border on every side: 92x72 in that example,
        // imageRadius 36, meeting the ring's inner edge; with overlay it is 40 and the ring covers
        // the image rim.
        if (!borderOverlay) {
            imageRect.inset(borderWidth, borderWidth);
        }
        imageRadius = Math.min(imageRect.height() / 2f, imageRect.width() / 2f);

        updateShaderMatrix();
        invalidate();
    }

    /**
     * Compares aspect ratios by cross-multiplying, scales so the shorter side fills imageRect, and
     * centres the overflow. A 200x100 bitmap in the 92x72 rect: 200*72 > 92*100, so scale = 0.72,
     * dx = (92 - 144) / 2 = -26, and the x translation is (int)(-25.5) + 4 = -21.
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
            scale = imageRect.height() / bitmapHeight;
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageRect.width() / bitmapWidth;
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate((int) (dx + 0.5f) + imageRect.left, (int) (dy + 0.5f) + imageRect.top);

        shader.setLocalMatrix(shaderMatrix);
    }
}
