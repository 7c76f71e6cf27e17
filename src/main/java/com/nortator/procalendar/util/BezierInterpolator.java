/*
 * Maps an elapsed fraction to an eased fraction along a cubic Bézier curve. For an input x it
 * first solves for the curve parameter t where the x-curve equals x, then evaluates the y-curve at
 * that t. The solve tries a few Newton steps and falls back to bisection. Both curves share one
 * polynomial and one derivative, fed the x controls or the y controls.
 */
package com.nortator.procalendar.util;

import android.view.animation.Interpolator;

/**
 * Cubic Bézier timing curve from (0,0) to (1,1) with control points (x1,y1) and (x2,y2), like
 * CSS cubic-bezier(x1, y1, x2, y2).
 */
public class BezierInterpolator implements Interpolator {

    /**
     * Tolerance for the x error in Newton's method and for the final bisection interval width.
     */
    private static final float EPSILON = 1e-5f;

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public BezierInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Finds the curve parameter whose x is the elapsed fraction, then returns that point's y.
     */
    @Override
    public float getInterpolation(float input) {
        // Inputs outside 0 to 1 are clamped, so the solver only ever sees values strictly between
        // them.
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        // Example: with controls (0,0,1,1), x and y use the same formula, so the output equals the
        // input.
        return bezier(solveCurveX(input), y1, y2);
    }

    private float solveCurveX(float x) {
        // Newton's method converges fast where the slope is not flat.
        float t = x;
        for (int i = 0; i < 8; i++) {
            float error = bezier(t, x1, x2) - x;
            if (Math.abs(error) < EPSILON) {
                return t;
            }
            float slope = slope(t, x1, x2);
            // A near-zero slope would make the step huge, so Newton stops and bisection takes
            // over.
            if (Math.abs(slope) < 1e-6f) {
                break;
            }
            t -= error / slope;
        }
        // Bisection always works, because x(t) rises from 0 to 1 for controls x1, x2 in [0, 1].
        float low = 0f;
        float high = 1f;
        // Bisection restarts from t = x with the full bracket [0, 1], not from the last Newton
        // guess.
        t = x;
        // After the first split at x, each pass halves the bracket, so about 17 more passes bring
        // it under 1e-5.
        while (high - low > EPSILON) {
            float value = bezier(t, x1, x2);
            if (value < x) {
                low = t;
            } else {
                high = t;
            }
            t = (low + high) / 2f;
        }
        return t;
    }

    /**
     * One coordinate of the curve at parameter t, with end points 0 and 1.
     */
    private static float bezier(float t, float p1, float p2) {
        float u = 1f - t;
        // Bernstein form with the fixed end points 0 at t = 0 and 1 at t = 1; only the two inner
        // controls vary.
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t;
    }

    private static float slope(float t, float p1, float p2) {
        float u = 1f - t;
        // Derivative of the curve above with respect to t; Newton's method uses it as the slope.
        return 3f * u * u * p1 + 6f * u * t * (p2 - p1) + 3f * t * t * (1f - p2);
    }
}
