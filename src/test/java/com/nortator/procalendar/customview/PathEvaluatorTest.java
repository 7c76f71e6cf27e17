/*
 * Checks PathEvaluator.evaluate, which takes a fraction, a start segment and an end segment and
 * returns the point at that fraction. The end segment's type picks the shape: a straight line, a
 * quadratic or cubic curve, or a jump.
 */
package com.nortator.procalendar.customview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PathEvaluatorTest {

    private final PathEvaluator evaluator = new PathEvaluator();
    private final PathSegment start = PathSegment.moveTo(0, 0);

    /**
     * Coordinates are compared within 1e-4 because the curve arithmetic is done in floats.
     */
    private void assertPoint(float x, float y, PathSegment point) {
        assertEquals(x, point.x, 1e-4f);
        assertEquals(y, point.y, 1e-4f);
    }

    @Test
    public void endSegmentTypeChoosesTheCurve() {
        // A line interpolates linearly: halfway from the origin to (10,20) is (5,10).
        assertPoint(5, 10, evaluator.evaluate(0.5f, start, PathSegment.lineTo(10, 20)));
        // quadratic, control (10,0) to (10,10): (0.25*0 + 0.5*10 + 0.25*10, 0.5*0 + 0.25*10)
        assertPoint(7.5f, 2.5f, evaluator.evaluate(0.5f, start, PathSegment.quadTo(10, 0, 10, 10)));
        // cubic, controls (0,10),(10,10) to (10,0): (0.375*10 + 0.125*10, 0.375*10 + 0.375*10)
        assertPoint(5f, 7.5f, evaluator.evaluate(0.5f, start, PathSegment.cubicTo(0, 10, 10, 10, 10, 0)));
        // a move jumps straight to its point
        assertPoint(3, 4, evaluator.evaluate(0.1f, start, PathSegment.moveTo(3, 4)));
    }

    @Test
    public void curvesStartAndEndOnTheirPoints() {
        // At fractions 0 and 1 the result lands exactly on the start and end points, whatever the
        // control points are.
        PathSegment end = PathSegment.cubicTo(40, -10, 80, 30, 100, 50);
        assertPoint(0, 0, evaluator.evaluate(0f, start, end));
        assertPoint(100, 50, evaluator.evaluate(1f, start, end));
    }
}
