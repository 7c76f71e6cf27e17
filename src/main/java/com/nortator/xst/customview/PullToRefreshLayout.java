/*
 * Hosts one content view between a text header above it and a text footer below it, and moves all
 * three by one pixel offset to show refresh and load feedback. dispatchTouchEvent turns finger
 * movement into pullDownY or pullUpY and steps the state through INIT, RELEASE_TO_*, REFRESHING or
 * LOADING, calling the listener on release. onLayout then shifts the children by pullDownY +
 * pullUpY. Each refresh or load must be ended by the caller with refreshFinish or loadMoreFinish,
 * which shows the result for HIDE_DELAY and then snaps back to INIT.
 */
package com.nortator.xst.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器。XML 中放一个内容视图：内容到顶后继续下拉，拉过刷新距离再松手就开始刷新；
 * 内容到底后继续上拉（需 setLoadMoreEnable(true)），拉过加载距离再松手就开始加载。
 * 调用方在完成后调用 refreshFinish / loadMoreFinish 收起头部或底部。
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * Result codes for the finish methods; only SUCCEED is tested, so any other value shows the
     * failure text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * Gesture states held in state; DONE lasts from a finish call until the delayed reset puts the
     * state back to INIT.
     */
    public static final int INIT = 0;
    public static final int RELEASE_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int RELEASE_TO_LOAD = 3;
    public static final int LOADING = 4;
    public static final int DONE = 5;

    /**
     * 手指移动距离与拉出距离之比，越大越难拉
     */
    private static final float RADIO = 2f;
    /**
     * Milliseconds the result text stays visible before the header or footer is pulled back.
     */
    private static final long HIDE_DELAY = 500;

    /**
     * Each method is called once, on a release past the threshold; the layout stays in REFRESHING
     * or LOADING until the matching finish method is called, even when no listener is set.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener listener;
    private int state = INIT;
    private boolean loadMoreEnable;

    /**
     * 头部拉出的距离（>= 0）和底部拉出的距离（<= 0）
     */
    private float pullDownY;
    private float pullUpY;
    /**
     * Y of the previous touch event in this view's coordinates; each move turns it into a delta.
     */
    private float lastY;
    /**
     * Both are 60dp in pixels, and the header and footer heights are these values cut to int, so a
     * running refresh shows the header exactly in full. At density 3.0 this is 180px, which with
     * RADIO 2 takes 360px of finger travel.
     */
    private final float refreshDist;
    private final float loadMoreDist;

    private final TextView headerView;
    private final TextView footerView;
    /**
     * First child from XML, or null when the layout has none; with null both scroll checks return
     * false, so pulls may always start.
     */
    private View contentView;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        refreshDist = 60 * density;
        loadMoreDist = 60 * density;
        headerView = createStateView(context, (int) refreshDist);
        footerView = createStateView(context, (int) loadMoreDist);
    }

    private TextView createStateView(Context context, int height) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#757575"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is taken before header and footer are appended, so it stays at index 0 and
        // is never confused with them.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        addView(headerView);
        addView(footerView);
        changeState(INIT);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public boolean canLoadMore() {
        return loadMoreEnable;
    }

    public int getState() {
        return state;
    }

    public float getPullDownY() {
        return pullDownY;
    }

    /**
     * 刷新结束，显示结果后收起头部
     *
     * @param refreshResult SUCCEED 或 FAIL
     */
    public void refreshFinish(int refreshResult) {
        headerView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        finish();
    }

    /**
     * 加载结束，显示结果后收起底部
     *
     * @param loadResult SUCCEED 或 FAIL
     */
    public void loadMoreFinish(int loadResult) {
        footerView.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
        finish();
    }

    /**
     * Shared by both finish methods. State becomes DONE at once, so later moves no longer change
     * the text. After HIDE_DELAY both offsets are zeroed, the INIT texts come back and a layout
     * slides the views home.
     */
    private void finish() {
        state = DONE;
        postDelayed(() -> {
            pullDownY = 0;
            pullUpY = 0;
            changeState(INIT);
            requestLayout();
        }, HIDE_DELAY);
    }

    private void changeState(int to) {
        state = to;
        // Only the view for the new state gets text; INIT resets both, and DONE sets none, so the
        // result text from a finish call stays up.
        switch (state) {
            case INIT:
                headerView.setText("下拉刷新");
                footerView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headerView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headerView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                footerView.setText("释放立即加载");
                break;
            case LOADING:
                footerView.setText("正在加载...");
                break;
        }
    }

    private boolean canContentScrollUp() {
        // Direction -1 asks whether the content can still scroll toward its top; false means it is
        // at the top and a downward pull may begin.
        return contentView != null && contentView.canScrollVertically(-1);
    }

    private boolean canContentScrollDown() {
        return contentView != null && contentView.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive dy means the finger moved down since the last event.
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                boolean pulled = false;
                // Either a header pull is already open, or a new one starts: no footer pull is
                // open, the finger moves down, the content is at its top and no load is running.
                if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && !canContentScrollUp() && state != LOADING)) {
                    // Clamped at 0, so pushing back up closes the header and never goes negative;
                    // a 100px downward move adds 50px.
                    pullDownY = Math.max(0, pullDownY + dy / RADIO);
                    // The text only changes before a refresh starts; while REFRESHING or DONE the
                    // header can still be dragged but keeps its text.
                    if (state == INIT || state == RELEASE_TO_REFRESH) {
                        changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
                    }
                    pulled = true;
                } else if (pullUpY < 0 || (loadMoreEnable && dy < 0 && !canContentScrollDown() && state != REFRESHING)) {
                    // pullUpY stays at or below 0, so its magnitude is how far the footer is
                    // pulled.
                    pullUpY = Math.min(0, pullUpY + dy / RADIO);
                    if (state == INIT || state == RELEASE_TO_LOAD) {
                        changeState(-pullUpY >= loadMoreDist ? RELEASE_TO_LOAD : INIT);
                    }
                    pulled = true;
                }
                if (pulled) {
                    requestLayout();
                    // 拉动时内容不再跟着滚动
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The state changes before the listener runs. A listener that finishes at once
                // therefore leaves DONE, and the offsets below are then kept for the delayed
                // reset.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                }
                // 刷新和加载时停在头部或底部的高度，否则收回
                if (state == REFRESHING) {
                    pullDownY = refreshDist;
                } else if (state == LOADING) {
                    pullUpY = -loadMoreDist;
                } else if (state != DONE) {
                    pullDownY = 0;
                    pullUpY = 0;
                }
                requestLayout();
                break;
        }
        super.dispatchTouchEvent(ev);
        // Returning true keeps every later event of the gesture coming here, even when no child
        // handles it.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView || child == footerView) {
                // Header and footer are measured at exactly their layout-param height; the content
                // is measured against this layout's own height spec.
                measureChild(child, widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        // The layout takes the size from the parent's specs rather than wrapping its children.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The move branches never open both pulls at once. A positive offset lowers everything to
        // reveal the header, and a negative one raises everything to reveal the footer. At offset
        // 0 the header sits just above the top edge.
        int offset = (int) (pullDownY + pullUpY);
        int width = r - l;
        headerView.layout(0, offset - headerView.getMeasuredHeight(), width, offset);
        int contentBottom = offset;
        if (contentView != null) {
            contentView.layout(0, offset, width, offset + contentView.getMeasuredHeight());
            contentBottom = offset + contentView.getMeasuredHeight();
        }
        // The footer follows the content's bottom, or the offset itself when there is no content.
        footerView.layout(0, contentBottom, width, contentBottom + footerView.getMeasuredHeight());
    }
}
