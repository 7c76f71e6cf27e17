/*
 * Returns the point reached at fraction t from start toward end, using end's control points x1/y1
 * and x2/y2; only start's own point is read, and the result is a plain move segment carrying the
 * coordinates.
 */
package com.nortator.procalendar.customview;

import android.animation.TypeEvaluator;

/**
 * Moves along an AnimatorPath: between two points the segment type of the end point decides the
 * curve (line, quadratic or cubic Bézier; a move jumps straight to the end).
 */
public class PathEvaluator implements TypeEvaluator<PathSegment> {

    @Override
    public PathSegment evaluate(float t, PathSegment start, PathSegment end) {
        float x;
        float y;
        float u = 1 - t;
        if (end.type == PathSegment.TYPE_CUBIC) {
            x = u * u * u * start.x + 3 * u * u * t * end.x1 + 3 * u * t * t * end.x2 + t * t * t * end.x;
            y = u * u * u * start.y + 3 * u * u * t * end.y1 + 3 * u * t * t * end.y2 + t * t * t * end.y;
        } else if (end.type == PathSegment.TYPE_QUAD) {
            x = u * u * start.x + 2 * u * t * end.x1 + t * t * end.x;
            y = u * u * start.y + 2 * u * t * end.y1 + t * t * end.y;
        } else if (end.type == PathSegment.TYPE_LINE) {
            // Straight interpolation: from (0, 0) to (10, 20) at t = 0.5 gives (5, 10).
            x = start.x + t * (end.x - start.x);
            y = start.y + t * (end.y - start.y);
        } else {
            // A move has no curve, so every t lands on the end point.
            x = end.x;
            y = end.y;
        }
        return PathSegment.moveTo(x, y);
    }
}
