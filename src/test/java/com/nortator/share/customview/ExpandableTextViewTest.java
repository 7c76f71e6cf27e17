/*
 * Builds an ExpandableTextView by hand with the child ids it works with, then measures it 480
 * pixels wide with unbounded height to see whether it collapses the text. Short text must stay
 * whole with the toggle and the mask both gone; text taller than the limit gets a maximum height,
 * a visible mask and a toggle whose label flips each time the frame is clicked.
 */
package com.nortator.share.customview;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.nortator.procalendar.customview.ImageTextView;
import com.nortator.xst.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExpandableTextViewTest {

    private ExpandableTextView view;
    private AppCompatTextView content;
    private ImageTextView toggle;
    private FrameLayout frame;
    private View mask;

    @Before
    public void build() {
        // AppCompatTextView and ImageTextView are built with the app theme, so the application
        // context is wrapped in AppTheme first.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        view = new ExpandableTextView(context);
        frame = new FrameLayout(context);
        // Each child gets the id the view expects for that part: frame, text, mask and toggle; a
        // child with a different id would not be the one the view changes.
        frame.setId(R.id.expand_frame);
        content = new AppCompatTextView(context);
        content.setId(R.id.base_end);
        mask = new View(context);
        mask.setId(R.id.view_shape_mask);
        frame.addView(content);
        frame.addView(mask);
        toggle = new ImageTextView(context);
        toggle.setId(R.id.base_center);
        view.addView(frame);
        view.addView(toggle);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Normally run by the inflater; it is called here only after all children have been added,
        // so the view can find them.
        view.onFinishInflate();
    }

    private void measure() {
        // EXACTLY 480 fixes the width so lines wrap the same way on each run, while UNSPECIFIED
        // height lets the text report its full height, which decides whether it is collapsed.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Builds count short lines, each ending in a newline, so the text's height grows with count
     * whatever the wrapping.
     */
    private static String lines(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append("第").append(i).append("行\n");
        }
        return text.toString();
    }

    @Test
    public void textWithinTheCollapsedHeightShowsWholeWithoutToggle() {
        // Three short lines are far below the collapsed height, so nothing is cut.
        view.setText(lines(3), true);
        measure();
        assertEquals(View.GONE, toggle.getVisibility());
        assertEquals(View.GONE, mask.getVisibility());

        // a click on the text frame changes nothing while the toggle is hidden
        frame.performClick();
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void tallTextCollapsesTo800dpAndTheFrameClickOpensAndClosesIt() {
        // Two hundred lines are much taller than 800 pixels at density 1, so the text must be
        // collapsed.
        view.setText(lines(200), true);
        measure();
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(View.VISIBLE, mask.getVisibility());
        // 800dp at density 1
        assertEquals(800, content.getMaxHeight());

        // The first click expands the text: the mask is hidden and the toggle reads 收起; the second
        // click collapses it again.
        frame.performClick();
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals("收起", toggle.getText().toString());

        frame.performClick();
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals("展开全文", toggle.getText().toString());
    }
}
