/*
 * Shows text that is clamped to collapsedHeight behind a mask when it is taller, with a toggle
 * that animates between the clamped and full heights. Setting text flags needsMeasure, so the next
 * onMeasure measures the full text height once and decides whether the toggle and mask appear.
 * Tapping the frame flips expanded and runs a HeightAnimation that changes the text view's max
 * height on every frame. While it runs, onInterceptTouchEvent keeps touches from the children.
 * CustomMovementMethod highlights and clicks spans in the text.
 */
package com.nortator.share.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.TouchDelegateUtil;
import com.nortator.procalendar.R;
import com.nortator.procalendar.customview.ImageTextView;
import com.nortator.procalendar.customview.TouchableSpan;
import com.umeng.analytics.MobclickAgent;

/**
 * @describe Android ExpandableTextView
 */
public class ExpandableTextView extends LinearLayout {

    /* The default animation duration */
    private static final int DEFAULT_ANIM_DURATION = 300;

    AppCompatTextView contentText;
    ImageTextView toggleButton;
    FrameLayout expandFrame;
    View maskView;
    private TextView extraTextView;

    /**
     * Length in milliseconds, from the first styleable attribute; 300 by default.
     */
    int animDuration = 0;
    /**
     * In dp, converted with dpToPx wherever it is compared or applied; from the second attribute,
     * 800 by default.
     */
    int collapsedHeight = 0;
    /**
     * Set by setText and cleared by onMeasure, so the collapse check runs once per new text, not
     * on every layout pass.
     */
    boolean needsMeasure = false;
    /* 正文的实际高度*/
    int fullHeight = 0;
    /* 如果MaxHeight是本身，就是展开，否则就是收起*/
    // 如果展开，就设置mask 和 展开的图标
    boolean expanded = true;

    int reservedCount = 0;
    int reservedOffset = 0;

    /* The text to show when expanded */
    private CharSequence text;
    /**
     * True from animation start to end; while true, onInterceptTouchEvent takes every touch meant
     * for the children.
     */
    boolean animating = false;
    private Context context;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(context, attrs);
    }

    /**
     * 获取一些属性值
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // Attributes are read by index, so this relies on the order of entries in the
        // ExpandableTextView styleable.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        animDuration = array.getInteger(0, DEFAULT_ANIM_DURATION);
        collapsedHeight = array.getInteger(1, 800);
        array.recycle();
    }

    /**
     * 把子View取出来加上事件监听
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain all four ids; the code below uses them without checks.
        contentText = findViewById(com.nortator.xst.R.id.base_end);
        toggleButton = findViewById(com.nortator.xst.R.id.base_center);
        expandFrame = findViewById(com.nortator.xst.R.id.expand_frame);
        maskView = findViewById(com.nortator.xst.R.id.view_shape_mask);
        TouchDelegateUtil.expandTouchArea(toggleButton);
        contentText.setClickable(true);
        CustomMovementMethod touchSpanSupport = new CustomMovementMethod();
        // Setting the stored text again redraws spans after their selected state changes; skipped
        // while no text has been set.
        touchSpanSupport.setRefresher(() -> {
            if(!TextUtils.isEmpty(text)){
                contentText.setText(text);
            }
        });
        contentText.setOnTouchListener(touchSpanSupport);
        // With no movement method, span presses and clicks are handled only by the touch listener
        // set above.
        contentText.setMovementMethod(null);
        expandFrame.setOnClickListener(view -> {
            // A gone toggle means the text fits in the collapsed height, so taps do nothing.
            if (toggleButton.getVisibility() == GONE) {
                return;
            }
            expanded = !expanded;
            HeightAnimation anim;
            // expanded true is the clamped state, with the mask, down arrow and a shrink to the
            // collapsed height in pixels; false grows to the measured fullHeight.
            if (expanded) {
                maskView.setVisibility(VISIBLE);
                toggleButton.setDrawableAndText(com.nortator.xst.R.drawable.ic_arrow_down, com.nortator.xst.R.string.expand_artical);
                // Starts from this layout's current height, for example 2000 px down to 1600 px
                // over animDuration.
                anim = new HeightAnimation(getHeight(), CharUtils.dpToPx(context, collapsedHeight));
            } else {
                maskView.setVisibility(GONE);
                toggleButton.setDrawableAndText(com.nortator.xst.R.drawable.ic_arrow_up, com.nortator.xst.R.string.shrink_artical);
                anim = new HeightAnimation(getHeight(), fullHeight);
            }
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Stops any animation still running before the new one starts; the end listener clears
            // it again and re-enables touches.
            clearAnimation();
            startAnimation(anim);
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return animating;
    }

    /*
     * 在onMeasure的时候把textView的高度设定掉
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a pending text change runs the collapse check below; other passes measure normally
        // and return.
        if (getVisibility() == GONE || !needsMeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        needsMeasure = false;
        // The toggle starts hidden and disabled, so the full text height is measured without it;
        // it stays that way when the text fits.
        toggleButton.setEnabled(false);
        toggleButton.setVisibility(View.GONE);
        // TextView全部展开
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Needs the text layout created by the measure just above.
        fullHeight = measureTextHeight(contentText);
        // If the collapsed height converts to 1600 px and the text measures 2000 px, the toggle is
        // shown; at 1500 px it stays gone and the mask is hidden.
        if (fullHeight <= CharUtils.dpToPx(context, collapsedHeight)) {
            // 不用折叠
            maskView.setVisibility(GONE);
        } else {
            toggleButton.setEnabled(true);
            // 折叠起来
            if (expanded) {
                maskView.setVisibility(VISIBLE);
                // 设置默认参数
                contentText.setMaxHeight(CharUtils.dpToPx(context, collapsedHeight));
            }
            // The view is measured again so the clamped height and the visible toggle count toward
            // its size.
            toggleButton.setVisibility(View.VISIBLE);
            // 重新调用onMeasure
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int measureTextHeight(TextView textView) {
        // The top of the line after the last one is the bottom of the text; the compound paddings
        // add padding and any drawables above and below.
        return textView.getLayout().getLineTop(textView.getLineCount())
                + textView.getCompoundPaddingBottom()
                + textView.getCompoundPaddingTop();
    }

    public void setText(CharSequence text) {
        // Kept for the span refresher; the flag makes the next measure run the collapse check.
        this.text = text;
        needsMeasure = true;
        contentText.setText(text);
    }

    /**
     * 设置内容以及展开状态
     *
     * @param text 内容
     */
    public void setText(CharSequence text, boolean expand) {
        // The state is set before setText, so the next onMeasure clamps the text or leaves it
        // full; false also records an analytics event.
        expanded = expand;
        if (expanded) {
            toggleButton.setDrawableAndText(com.nortator.xst.R.drawable.ic_arrow_down, com.nortator.xst.R.string.expand_artical);
        } else {
            toggleButton.setDrawableAndText(com.nortator.xst.R.drawable.ic_arrow_up, com.nortator.xst.R.string.shrink_artical);
            MobclickAgent.onEvent(context,"subject_detail_expand");
        }
        clearAnimation();
        setText(text);
        // Makes this view wrap the new text; needs layout params, so the view must already have a
        // parent.
        getLayoutParams().height=LayoutParams.WRAP_CONTENT;
    }

    /*
     * 动态变化值的一个ANIMATION
     * Animation that changes the maxHeight during firing.
     */
    private class HeightAnimation extends Animation {
        // 起始高度
        int startHeight = 0;
        // 终点高度
        int endHeight = 0;

        HeightAnimation(int start, int end) {
            setDuration(animDuration);
            startHeight = start;
            endHeight = end;
        }

        /*
         * 回调方法
         * (non-Javadoc)
         * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
         *
         * interpolatedTime：当前动画帧数完成的百分比（即0.0到1.0）
         * transformation：用于应用的Transformation对象
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear from start to end: going from 1600 to 2400 at 0.25 gives 800 × 0.25 + 1600 =
            // 1800 px.
            int val = (int) ((endHeight - startHeight) * interpolatedTime + startHeight);
            contentText.setMaxHeight(val);
            // Each frame requests a layout so the new max height resizes the view; needsMeasure
            // stays false, so these passes skip the collapse check.
            requestLayout();
        }

        // 动画会改变边界
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Highlights a pressed span for 400 ms and clicks it only when the finger lifts over the same
     * span. Every ClickableSpan is cast to TouchableSpan; any exception is printed and the touch
     * is reported as unhandled.
     */
    public static class CustomMovementMethod implements OnTouchListener {

        interface TextRefresher {
            void refresh();
        }

        boolean pressed = false;
        TouchableSpan pressedSpan;
        private TextRefresher refresher;

        void setRefresher(TextRefresher refresher) {
            this.refresher = refresher;
        }

        /*
         * @see View.OnTouchListener#onTouch(View, MotionEvent)
         * Perform item selection and associated actions given a UI event.
         */
        @Override
        public boolean onTouch(View widget, MotionEvent event) {
            TextView textView = (TextView) widget;
            Object text = textView.getText();
            // Text without spans is never handled, so the touch goes on to the view's own
            // handling.
            if (text instanceof Spanned) {
                Spanned buffer = (Spanned) text;
                int action = event.getAction();
                boolean handled = false;
                try {
                    //按下
                    if (action == MotionEvent.ACTION_DOWN) {
                        pressed = true;
                        //按下的点所在的文字的下标就是spanIndex
                        int spanIndex = getOffsetAt(textView, event);
                        // A zero-length range returns the spans that cover that offset; the first
                        // one becomes the pressed span.
                        ClickableSpan[] result = buffer.getSpans(spanIndex, spanIndex, ClickableSpan.class);
                        if (result.length != 0) {
                            pressedSpan = (TouchableSpan) result[0];
                            ((TouchableSpan) result[0]).setSelected(true);
                            refresher.refresh();
                            // The highlight clears after 400 ms even if the finger is still down;
                            // the Handler posts to the looper of the thread handling the touch.
                            new Handler().postDelayed(() -> {
                                ((TouchableSpan) result[0]).setSelected(false);
                                refresher.refresh();
                            }, 400);
                            handled = true;
                        }
                    }
                    //松开
                    if (action == MotionEvent.ACTION_UP) {
                        // On release every span is deselected first; the span under the finger is
                        // clicked only if it is the one pressed on down.
                        ClickableSpan[] result = buffer.getSpans(0, buffer.length(), ClickableSpan.class);
                        if (result.length != 0) {
                            for (ClickableSpan clickableSpan : result) {
                                ((TouchableSpan) clickableSpan).setSelected(false);
                            }
                            refresher.refresh();
                            int spanIndex = getOffsetAt(textView, event);
                            result = buffer.getSpans(spanIndex, spanIndex, ClickableSpan.class);
                            if (pressedSpan != null && result.length > 0 && pressedSpan.equals(result[0])) {
                                result[0].onClick(textView);
                            }
                            // The up event counts as handled whenever the text has spans, even
                            // when nothing is clicked.
                            handled = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (handled) {
                    return true;
                }
            }
            return false;
        }

        // 获取触摸点所在文字的下标
        private int getOffsetAt(TextView tv, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing the total padding and
            // adding the scroll.
            x -= tv.getTotalPaddingLeft();
            y -= tv.getTotalPaddingTop();

            x += tv.getScrollX();
            y += tv.getScrollY();

            Layout layout = tv.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // The result is one more than the layout's offset for the point and is used as both
            // ends of the getSpans range.
            off += 1;

            return off;
        }
    }

    /**
     * get the TextView
     */
    public TextView getTextView() {
        return contentText;
    }
}
