/*
 * Records path commands as PathSegment entries, in call order. getPoints returns that same list,
 * so callers see later additions and can modify it.
 */
package com.nortator.procalendar.customview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AnimatorPath {
    private List<PathSegment> points = new ArrayList<PathSegment>();

    public void moveTo(float x, float y) {
        points.add(PathSegment.moveTo(x, y));
    }

    public void lineTo(float x, float y) {
        points.add(PathSegment.lineTo(x, y));
    }

    public void quadTo(float x1, float y1, float x2, float y2) {
        points.add(PathSegment.quadTo(x1, y1, x2, y2));
    }

    public void cubicTo(float x1, float y1, float x2, float y2,
                        float x3, float y3) {
        points.add(PathSegment.cubicTo(x1, y1, x2, y2, x3, y3));
    }


    public Collection<PathSegment> getPoints() {
        return points;
    }
}
