/*
 * Drives BadgeNumberTextView through onDraw with a RecordingCanvas and compares the recorded calls
 * as one string, so each assertion fixes both whether a badge is drawn and where it goes. The view
 * is laid out at 200 by 100, so every expected centre can be worked out from those bounds, the 2
 * pixel margin and the 12 pixel radius.
 */
package com.nortator.share.badge;

import android.view.Gravity;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BadgeNumberTextViewTest {

    /**
     * Calls onDraw directly instead of through the view hierarchy, so only the badge's own circle
     * and text calls reach the list, and an empty list prints as "[]".
     */
    private String draw(BadgeNumberTextView view) {
        RecordingCanvas canvas = new RecordingCanvas();
        view.onDraw(canvas);
        return canvas.drawn.toString();
    }

    @Test
    public void countAbove99ShowsAs99PlusAndZeroOrLessShowsNothing() {
        BadgeNumberTextView view = new BadgeNumberTextView(RuntimeEnvironment.getApplication());
        // layout gives the view real bounds; without it width and height would be 0 and none of
        // the expected coordinates would hold.
        view.layout(0, 0, 200, 100);
        view.setBadgeGravity(Gravity.END);
        view.setBadgeMargin(2);
        // No count has been set yet, so nothing is drawn even though gravity and margin are set.
        assertEquals("[]", draw(view));

        view.setBadgeCount(120);
        // top right: 200 - margin 2 - radius 12, radius below the top
        assertEquals("[circle 186,12 r12, text 99+]", draw(view));

        // Exactly 99 is still printed as the number; only counts above it become 99+.
        view.setBadgeCount(99);
        assertEquals("[circle 186,12 r12, text 99]", draw(view));

        // A negative count is treated like zero: no circle and no text.
        view.setBadgeCount(-1);
        assertEquals("[]", draw(view));
    }

    @Test
    public void gravityPicksThePlaceAndOtherGravitiesDrawNothing() {
        BadgeNumberTextView view = new BadgeNumberTextView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 100);
        // Count 3 with the default gravity: the centre x is the middle 100 plus the radius 12,
        // giving 112, and y is the radius 12.
        view.setBadgeCount(3);
        // default CENTER: right of the middle by the radius
        assertEquals("[circle 112,12 r12, text 3]", draw(view));

        view.setBadgeGravity(Gravity.LEFT);
        // With LEFT the x is the radius 12 from the left edge and y is the vertical middle of the
        // 100 pixel height, 50.
        assertEquals("[circle 12,50 r12, text 3]", draw(view));

        // TOP is not one of the gravities the badge is placed for, so the test expects nothing
        // drawn even with a count of 3.
        view.setBadgeGravity(Gravity.TOP);
        assertEquals("[]", draw(view));
    }
}
