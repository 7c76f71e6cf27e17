/*
 * Checks how MarkDownBulletSpan's leading margin grows with its first constructor argument, the
 * nesting level: level 0 gives one marker width and level 2 gives three times that. Neither the
 * third argument nor the first-line flag changes the margin, as the case with 12 and false shows.
 */
package com.nortator.procalendar.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkDownBulletSpanTest {

    @Test
    public void eachNestingLevelIndentsByOneMarkerWidth() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        int top = new MarkDownBulletSpan(0, Color.BLACK, -1, view).getLeadingMargin(true);
        assertTrue(top > 0);
        assertEquals(top, new MarkDownBulletSpan(0, Color.BLACK, 12, view).getLeadingMargin(false));
        assertEquals(3 * top, new MarkDownBulletSpan(2, Color.BLACK, 1, view).getLeadingMargin(true));
    }
}
