/*
 * Checks that AutoFlowLayout wraps its children into rows and can cut itself back to a given
 * number of rows. Both tests build the same five 100×40 children, each with a 10 px right margin,
 * measured and laid out at an exact width of 250 px. The first test reads back the measured size
 * and each child's left and top. The second test attaches the layout to an activity window so its
 * posted work can run. It then drains the main looper after each regroupLines call before counting
 * the children.
 */
package com.nortator.xst.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoFlowLayoutTest {

    /**
     * Builds a fresh layout on every call, so each test starts with five new children. Each child
     * takes 100 px plus its 10 px right margin, which is 110 px of row width.
     */
    private static AutoFlowLayout layoutOfFiveChildren() {
        AutoFlowLayout layout = new AutoFlowLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 5; i++) {
            View child = new View(RuntimeEnvironment.getApplication());
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(100, 40);
            params.rightMargin = 10;
            layout.addView(child, params);
        }
        // Measuring and laying out before returning is required, because child positions stay at
        // zero until layout has run.
        measureAndLayout(layout);
        return layout;
    }

    private static void measureAndLayout(AutoFlowLayout layout) {
        // 110 px per child: two fit in 250 px, the third starts a new line
        layout.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laying out at the measured height gives the frame the size that measure computed, so
        // child tops follow the row heights.
        layout.layout(0, 0, 250, layout.getMeasuredHeight());
    }

    @Test
    public void childrenWrapToANewLineWhenTheWidthIsUsedUp() {
        AutoFlowLayout layout = layoutOfFiveChildren();

        assertEquals(250, layout.getMeasuredWidth());
        // The rows hold children 0–1, 2–3 and 4, because a third child would need 330 px. Three
        // rows of 40 px give 120.
        assertEquals(3 * 40, layout.getMeasuredHeight());
        assertEquals(0, layout.getChildAt(0).getLeft());
        // 100 px of width plus the 10 px right margin puts the second child at 110.
        assertEquals(110, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(1).getTop());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(40, layout.getChildAt(2).getTop());
        // The fifth child is alone on the third row, so its top is 2 × 40 = 80.
        assertEquals(80, layout.getChildAt(4).getTop());
    }

    @Test
    public void regroupingKeepsOnlyTheChildrenOfTheFirstLines() {
        AutoFlowLayout layout = layoutOfFiveChildren();
        // Keeps the view itself, so the check after regrouping tests identity and not just the
        // count.
        View third = layout.getChildAt(2);
        // posted work runs once the view is in a window, 250 px wide as above
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.addView(layout, new FrameLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Drains the work that attaching to the window posted, before regrouping starts.
        shadowOf(Looper.getMainLooper()).idle();

        // Two rows of two children each leave four children, and the third child keeps index 2.
        layout.regroupLines(2);
        // The regrouped result is checked only after this idle, because the work is posted rather
        // than run at once.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, layout.getChildCount());
        assertEquals(third, layout.getChildAt(2));

        // Asking for more rows than the layout has leaves all four children in place.
        layout.regroupLines(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, layout.getChildCount());
    }
}
