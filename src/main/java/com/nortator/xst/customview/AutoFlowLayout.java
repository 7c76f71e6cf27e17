/*
 * Lays out children left to right and starts a new line when the next child, margins included,
 * would pass the width. onMeasure and onLayout share this wrap rule, and onLayout also stores the
 * visible-child count of each line in lineCounts and the inner width in contentWidth. Posted
 * methods reorder children from those stored values: redistributeChildren packs lines with a
 * repeated 0/1 knapsack, insertSpacers pads each full line with SpacerView children, and
 * regroupLines keeps only the first lines. At least one layout pass must run before any of them.
 */
package com.nortator.xst.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AutoFlowLayout extends ViewGroup {

    /**
     * Gap added between lines in both onMeasure and onLayout, so the measured height matches where
     * children are placed.
     */
    private int verticalSpacing = 0;

    /**
     * All three factories return MarginLayoutParams, so children from XML or added without params
     * carry margins that every pass here counts.
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(super.generateDefaultLayoutParams());
    }

    public AutoFlowLayout(Context context) {
        this(context, null);
    }

    public AutoFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Both paddings count against a line by starting it at paddingLeft + paddingRight and
        // testing against the full spec width. Example: width 300, paddings 10 and 10: a 280-wide
        // child fits, since 20 + 280 is not over 300, and one pixel more wraps.
        int lineStartX = paddingLeft + paddingRight;
        int lineX = lineStartX;
        int lineY = paddingTop;
        int lineMaxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            int childEatWidth = 0;
            int childEatHeight = 0;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                // With widthUsed 0 and heightUsed lineY, a child may be as wide as the whole spec
                // less padding and margins, while its height limit shrinks by the lines above it.
                measureChildWithMargins(child, widthMeasureSpec, childEatWidth, heightMeasureSpec, lineY);
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
                childEatWidth = margin.leftMargin + margin.rightMargin;
                childEatHeight = margin.topMargin + margin.bottomMargin;
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            childWidth += childEatWidth;
            childHeight += childEatHeight;
            // The test runs before the child is added, so a child wider than the line still gets a
            // line of its own rather than being shrunk or dropped.
            if (lineX + childWidth > widthSize) {
                lineX = lineStartX;
                lineY += (lineMaxHeight + verticalSpacing);
                lineMaxHeight = 0;
            }
            if (childHeight > lineMaxHeight) {
                lineMaxHeight = childHeight;
            }
            lineX += childWidth;
        }
        lineY += (lineMaxHeight + paddingBottom);
        int selfWidth = widthSize;
        // Only EXACTLY takes the parent's height; AT_MOST and UNSPECIFIED report the content
        // height, even past an AT_MOST limit. Width is always the spec size.
        int selfHeight = (heightMode == MeasureSpec.EXACTLY ? heightSize : lineY);
        setMeasuredDimension(selfWidth, selfHeight);
    }

    /**
     * Inner width from the last onLayout; it caps child widths and is the line capacity for
     * redistributeChildren and insertSpacers, and is 0 before the first layout.
     */
    private int contentWidth;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int widthSize = r - l;
        contentWidth = widthSize - paddingLeft - paddingRight;
        int lineStartX = paddingLeft + paddingRight;
        // childX is the next child's left edge and starts at paddingLeft, while lineX starts at
        // both paddings and only feeds the wrap test, matching onMeasure.
        int childX = paddingLeft;
        int lineX = lineStartX;
        int lineY = paddingTop;
        int lineMaxHeight = 0;
        // count views per line
        lineCounts.clear();
        int lineViewCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            LayoutParams layoutParams = child.getLayoutParams();
            int childEatWidth = 0;
            int childEatHeight = 0;
            int childLeft;
            int childTop;
            int childRight;
            int childBottom;
            if (layoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams margin = (MarginLayoutParams) layoutParams;
                childEatWidth = margin.leftMargin + margin.rightMargin;
                childEatHeight = margin.topMargin + margin.bottomMargin;

                childLeft = childX + margin.leftMargin;
                childTop = lineY + margin.topMargin;
                childRight = childX + margin.leftMargin + childWidth;
                childBottom = lineY + margin.topMargin + childHeight;
            } else {
                childLeft = childX;
                childTop = lineY;
                childRight = childX + childWidth;
                childBottom = lineY + childHeight;
            }
            int fullWidth = childWidth + childEatWidth;
            int fullHeight = childHeight + childEatHeight;
            if (lineX + fullWidth > widthSize) {
                // the next line
                lineCounts.add(Integer.valueOf(lineViewCount));

                // reset position
                childX = paddingLeft;
                lineX = lineStartX;
                lineY += (lineMaxHeight + verticalSpacing);
                lineMaxHeight = 0;
                lineViewCount = 0;
                // calculate again by line
                if (layoutParams instanceof MarginLayoutParams) {
                    MarginLayoutParams margin = (MarginLayoutParams) layoutParams;
                    childLeft = childX + margin.leftMargin;
                    childTop = lineY + margin.topMargin;
                    childRight = childX + margin.leftMargin + childWidth;
                    childBottom = lineY + margin.topMargin + childHeight;
                } else {
                    childLeft = childX;
                    childTop = lineY;
                    childRight = childX + childWidth;
                    childBottom = lineY + childHeight;
                }
            }
            // layout once
            child.layout(childLeft, childTop, childRight, childBottom);
            lineViewCount++;
            if (fullHeight > lineMaxHeight) {
                lineMaxHeight = fullHeight;
            }
            lineX += fullWidth;
            childX += fullWidth;
        }
        // Stores the last line, so after any layout lineCounts has at least one entry; if the very
        // first child wraps, a 0 is stored for the empty line before it.
        lineCounts.add(Integer.valueOf(lineViewCount));
    }

    List<View> pendingViews = new ArrayList<>();
    List<Integer> lineCounts = new ArrayList<>();

    /**
     * Marker type for the gaps insertSpacers adds, so the reorder methods can tell them from real
     * children and leave them out.
     */
    class SpacerView extends View {
        public SpacerView(Context context) {
            super(context);
        }
    }

    private Context context;

    /**
     * Request to redistribute children views
     */
    public void requestRedistribute() {
        post(new Runnable() {
            @Override
            public void run() {
                redistributeChildren();
            }
        });
    }

    /**
     * Collects the non-spacer children with margin-inclusive measured widths, packs them with
     * partitionViews, then swaps the child list for pendingViews; spacers vanish because they are
     * never collected.
     */
    private void redistributeChildren() {
        final int count = getChildCount();
        if (count == 0) {
            return;
        }
        View[] children;

        // do not calculate SpacerView
        int tempCount = 0;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (!(view instanceof SpacerView)) {
                ++tempCount;
            }
        }

        children = new View[tempCount];
        int[] childrenWidth = new int[tempCount];
        int calCount = 0;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (!(view instanceof SpacerView)) {
                children[calCount] = view;
                LayoutParams layoutParams = view.getLayoutParams();
                int childWidth = view.getMeasuredWidth();
                if (layoutParams instanceof MarginLayoutParams) {
                    MarginLayoutParams margin = (MarginLayoutParams) layoutParams;
                    childWidth += (margin.leftMargin + margin.rightMargin);
                }
                childrenWidth[calCount] = childWidth;
                ++calCount;
            }
        }

        int[] realChildrenWidth = new int[tempCount];
        for (int i = 0; i < tempCount; i++) {
            // The cap keeps each width inside the knapsack table: a wider view counts as a full
            // line, whereas uncapped it could never be picked and partitionViews would recurse on
            // it without end.
            realChildrenWidth[i] = childrenWidth[i] > contentWidth ? contentWidth : childrenWidth[i];
        }
        partitionViews(children, realChildrenWidth);
        removeAllViews();
        for (View view : pendingViews) {
            addView(view);
        }
        pendingViews.clear();
    }

    // 0/1 knapsack: pick the views that fill one line best, then repeat with the rest
    private void partitionViews(View[] children, int width[]) {
        int count = children.length;
        // dpArray[i][j] is the largest total width a subset of the first i views can reach within
        // j pixels.
        int[][] dpArray = new int[count + 1][contentWidth + 1];
        for (int row = 0; row < count + 1; row++) {
            for (int col = 0; col < contentWidth; col++) {
                dpArray[row][col] = 0;
            }
        }
        boolean[] exist = new boolean[count];
        for (int i = 0; i < count; i++) {
            exist[i] = false;
        }
        for (int i = 1; i <= count; i++) {
            for (int j = width[i - 1]; j <= contentWidth; j++) {
                // Each cell either skips view i or takes it on top of the best fill of the width
                // it leaves. Example: capacity 100, widths 60, 50, 40: dp[3][100] is 100, from 60
                // + 40.
                dpArray[i][j] = dpArray[i - 1][j] > dpArray[i - 1][j - width[i - 1]] + width[i - 1]
                        ? dpArray[i - 1][j] : dpArray[i - 1][j - width[i - 1]] + width[i - 1];
            }
        }
        // Walks back from the full width to mark the views chosen for this line. Views wider than
        // the space that is left are skipped.
        int packCol = contentWidth;
        // In the example, view 3 matches dp[2][60] + 40 and is taken, leaving 60; view 2 gives
        // dp[1][10] + 50 = 50, not 60, and is skipped; view 1 matches and is taken. On ties the
        // later view is taken.
        for (int i = count; i > 0; i--) {
            if (packCol >= width[i - 1]) {
                if (dpArray[i][packCol] == dpArray[i - 1][packCol - width[i - 1]] + width[i - 1]) {
                    exist[i - 1] = true;
                    packCol -= width[i - 1];
                }
            } else {
                continue;
            }
        }
        for (int i = 0; i < exist.length; i++) {
            if (exist[i]) {
                pendingViews.add(children[i]);
                count--;
            }
        }
        if (count == 0) {
            return;
        }

        // recycle non-fit
        View[] notFitViews = new View[count];
        int[] notFitWidth = new int[count];
        int pos = 0;
        for (int i = 0; i < exist.length; i++) {
            if (!exist[i]) {
                notFitViews[pos] = children[i];
                notFitWidth[pos] = width[i];
                pos++;
            }
        }
        // Each call fills one line from the views left, in their current order, so the recursion
        // depth equals the line count; in the example the 50-wide view forms the second line.
        partitionViews(notFitViews, notFitWidth);
    }

    public void requestSpacing() {
        post(new Runnable() {
            @Override
            public void run() {
                insertSpacers();
            }
        });
    }

    // justify each line by putting spacer views between its children
    private void insertSpacers() {
        final int count = getChildCount();
        if (count == 0) {
            return;
        }

        int tempCount = 0;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (!(view instanceof SpacerView)) {
                ++tempCount;
            }
        }

        View[] children = new View[tempCount];
        int[] childrenWidth = new int[tempCount];
        int calCount = 0;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (!(view instanceof SpacerView)) {
                children[calCount] = view;
                LayoutParams layoutParams = view.getLayoutParams();
                int childWidth = view.getMeasuredWidth();
                if (layoutParams instanceof MarginLayoutParams) {
                    MarginLayoutParams margin = (MarginLayoutParams) layoutParams;
                    childWidth += (margin.leftMargin + margin.rightMargin);
                }
                childrenWidth[calCount] = childWidth;
                ++calCount;
            }
        }

        // All children go and only the collected ones come back, so spacers from an earlier run
        // are replaced, not piled up.
        removeAllViews();

        int lastStartPos = 0;
        int curRecWidth = 0;
        // Greedy pass in child order: curRecWidth sums the line so far, and when child i does not
        // fit, views lastStartPos to i-1 form a line whose leftover width is split across its
        // gaps.
        for (int i = 0; i < tempCount; i++) {
            if (childrenWidth[i] + curRecWidth > contentWidth) {
                int spaceWidth = contentWidth - curRecWidth;
                // partitionCount is the number of gaps, one less than the views on the line; -1
                // means child i is alone on a fresh line and wider than contentWidth.
                int partitionCount = i - 1 - lastStartPos;
                if (partitionCount >= 0) {
                    if (partitionCount > 0) {
                        // Example: capacity 300, widths 100, 100, 150: at the 150 view, 100 is
                        // left over one gap, so a 100-wide spacer goes between the first two
                        // views. Integer division drops remainders: 100 over 3 gaps gives 33 each.
                        int oneSpacerWidth = spaceWidth / partitionCount;
                        // One params object serves all spacers of the line; its fixed width makes
                        // each spacer measure at exactly that size, so the line fits the wrap
                        // test.
                        MarginLayoutParams spacerLayoutParams = new MarginLayoutParams(oneSpacerWidth, 0);
                        for (int j = lastStartPos; j < i - 1; j++) {
                            addView(children[j]);
                            SpacerView spacerView = new SpacerView(context);
                            addView(spacerView, spacerLayoutParams);
                        }
                    }
                    addView(children[i - 1]);
                    --i;
                } else if (partitionCount == -1) {
                    addView(children[i]);
                }
                lastStartPos = i + 1;
                curRecWidth = 0;
            } else {
                curRecWidth += childrenWidth[i];
            }
        }
        for (int i = lastStartPos; i < tempCount; i++) {
            addView(children[i]);
        }
    }

    /**
     * Both steps run in one posted task, so insertSpacers reads the new order with the same
     * measured widths and contentWidth, with no layout in between.
     */
    public void requestRebalance() {
        post(new Runnable() {
            @Override
            public void run() {
                redistributeChildren();
                insertSpacers();
            }
        });
    }

    /**
     * Keeps the children that filled the first count lines at the last layout and removes the
     * rest. Example: lineCounts [3, 2, 4] and count 2 keep children up to the fifth visible one; a
     * count of 0 or less removes every child.
     */
    public void regroupLines(final int count) {
        post(new Runnable() {
            @Override
            public void run() {
                int countNum = count;
                if (countNum > lineCounts.size()) {
                    countNum = lineCounts.size();
                }
                int childCount = 0;
                for (int j = 0; j < countNum; j++) {
                    childCount += lineCounts.get(j).intValue();
                }
                List<View> list = new ArrayList<>();
                // GONE children before the cut are kept but not counted; spacers are visible
                // children, so they count as in lineCounts.
                for (int i = 0; i < getChildCount() && childCount > 0; i++) {
                    View child = getChildAt(i);
                    list.add(child);
                    if (child.getVisibility() != GONE) {
                        childCount--;
                    }
                }
                removeAllViews();
                for (View v : list) {
                    addView(v);
                }
            }
        });
    }
}
