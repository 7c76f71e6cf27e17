/*
 * Checks that BadgeTextView keeps a set of named badge keys and draws a single dot while at least
 * one registered key is visible, capturing the drawing with RecordingCanvas. The view is laid out
 * 100 by 40, so the dot's centre is its radius 4 in from the top right corner, at 96,4.
 */
package com.nortator.share.badge;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BadgeTextViewTest {

    private String draw(BadgeTextView view) {
        RecordingCanvas canvas = new RecordingCanvas();
        view.onDraw(canvas);
        return canvas.drawn.toString();
    }

    @Test
    public void oneDotShowsWhileAnyRegisteredKeyIsVisible() {
        BadgeTextView view = new BadgeTextView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 40);
        assertEquals("[]", draw(view));

        // Registering keys alone draws nothing, because each key starts hidden.
        view.setBadge("message");
        view.setBadge("moments");
        assertEquals("[]", draw(view));

        // A key never registered with setBadge is ignored, so it cannot turn the dot on.
        view.setBadgeVisible("unknown", true);
        assertEquals("[]", draw(view));

        view.setBadgeVisible("message", true);
        view.setBadgeVisible("moments", true);
        // a single 4dp dot at the top right
        assertEquals("[circle 96,4 r4]", draw(view));

        // Hiding message keeps the dot because moments is still visible; two visible keys still
        // give one dot, not two.
        view.setBadgeVisible("message", false);
        assertEquals("[circle 96,4 r4]", draw(view));

        // registering a key again hides it
        view.setBadge("moments");
        assertEquals("[]", draw(view));
    }
}
