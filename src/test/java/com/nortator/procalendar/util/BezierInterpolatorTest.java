/*
 * Tests a cubic Bezier interpolator. The ends must map 0 to 0 and 1 to 1, the output must never
 * fall as the input rises, and known control points must bend the curve the expected way.
 */
package com.nortator.procalendar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BezierInterpolatorTest {

    @Test
    public void curveRunsFromZeroToOne() {
        BezierInterpolator interpolator = new BezierInterpolator(0.62f, 0.99f, 0.84f, 0.88f);
        assertEquals(0f, interpolator.getInterpolation(0f), 0f);
        assertEquals(1f, interpolator.getInterpolation(1f), 0f);
        float last = 0f;
        // Samples 0.01 to 0.99 in steps of 0.01, and each value must be at least the one before,
        // starting from 0.
        for (int i = 1; i < 100; i++) {
            float value = interpolator.getInterpolation(i / 100f);
            assertTrue(value >= last);
            last = value;
        }
    }

    @Test
    public void controlPointsShapeTheCurve() {
        // Controls on the diagonal give a straight line.
        assertEquals(0.3f, new BezierInterpolator(0.25f, 0.25f, 0.75f, 0.75f).getInterpolation(0.3f), 1e-3f);
        // ease-in-out is symmetric about its middle.
        BezierInterpolator easeInOut = new BezierInterpolator(0.42f, 0f, 0.58f, 1f);
        assertEquals(0.5f, easeInOut.getInterpolation(0.5f), 1e-3f);
        // The symmetry check means f(0.2) + f(0.8) must equal 1 within 1e-3, so the curve mirrors
        // itself about (0.5, 0.5).
        assertEquals(1f, easeInOut.getInterpolation(0.2f) + easeInOut.getInterpolation(0.8f), 1e-3f);
        // ease-out is ahead of the clock, ease-in behind it.
        assertTrue(new BezierInterpolator(0f, 0f, 0.58f, 1f).getInterpolation(0.5f) > 0.6f);
        assertTrue(new BezierInterpolator(0.42f, 0f, 1f, 1f).getInterpolation(0.5f) < 0.4f);
    }
}
