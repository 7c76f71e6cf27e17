/*
 * Holds one drawing-path step as plain public fields: a type code, an end point in x/y, and
 * control points in x1/y1 and x2/y2 for curves. The static factories moveTo, lineTo, quadTo and
 * cubicTo each pick the matching constructor, so callers read type to learn which control fields
 * are meaningful.
 */
package com.nortator.procalendar.customview;

/**
 * A path segment
 */
public class PathSegment {
    public static final int TYPE_MOVE = 0;
    public static final int TYPE_LINE = 1;
    public static final int TYPE_QUAD = 2;
    public static final int TYPE_CUBIC = 3;

    public float x;
    public float y;
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public int type;

    public PathSegment(int type, float x, float y) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    /**
     * Quadratic form: the second point becomes the end point x/y and the first is the control
     * point, while x2/y2 stay 0.
     */
    public PathSegment(float x1, float y1, float x2, float y2) {
        this.x = x2;
        this.y = y2;
        this.x1 = x1;
        this.y1 = y1;
        this.type = TYPE_QUAD;
    }

    /**
     * Cubic form: the third point is the end point and the first two are the control points, in
     * order.
     */
    public PathSegment(float x1, float y1, float x2, float y2, float x3, float y3) {
        this.x = x3;
        this.y = y3;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.type = TYPE_CUBIC;
    }

    public static PathSegment moveTo(float x, float y) {
        return new PathSegment(TYPE_MOVE, x, y);
    }

    public static PathSegment lineTo(float x, float y) {
        return new PathSegment(TYPE_LINE, x, y);
    }

    public static PathSegment quadTo(float x1, float y1, float x2, float y2) {
        return new PathSegment(x1, y1, x2, y2);
    }

    public static PathSegment cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        return new PathSegment(x1, y1, x2, y2, x3, y3);
    }
}
