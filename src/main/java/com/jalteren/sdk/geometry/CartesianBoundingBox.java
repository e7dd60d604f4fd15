/*
 * An axis-aligned bounding box over cartesian points, holding its min and max corners and the
 * midpoint between them. fromPoints computes the extent of a point list, and contains tests a
 * point against that extent.
 */
package com.jalteren.sdk.geometry;

import java.util.List;

public final class CartesianBoundingBox {
    public final double minX;
    public final double minY;
    public final double maxX;
    public final double maxY;

    public final double centerX;
    public final double centerY;

    /**
     * Arguments are taken as left, right, top, bottom, so top becomes minY and bottom becomes
     * maxY; e.g. left 2 and right 6 give centerX 4.
     */
    public CartesianBoundingBox(double left, double right, double top, double bottom) {
        minX = left;
        minY = top;
        maxX = right;
        maxY = bottom;
        centerX = (minX + maxX) / 2;
        centerY = (minY + maxY) / 2;
    }

    /**
     * Null or empty input yields a zero-size box at the origin. Otherwise the scan is seeded with
     * the first point; e.g. (1,5) and (3,2) give minX 1, maxX 3, minY 2, maxY 5.
     */
    public static CartesianBoundingBox fromPoints(List<CartesianPoint> points) {
        if (points == null || points.isEmpty()) {
            return new CartesianBoundingBox(0, 0, 0, 0);
        }

        double left = points.get(0).x;
        double right = points.get(0).x;
        double top = points.get(0).y;
        double bottom = points.get(0).y;
        for (CartesianPoint p : points) {
            double x = p.x;
            double y = p.y;

            if (x < left) {
                left = x;
            }
            if (x > right) {
                right = x;
            }
            if (y < top) {
                top = y;
            }
            if (y > bottom) {
                bottom = y;
            }
        }
        return new CartesianBoundingBox(left, right, top, bottom);
    }

    @Override
    public String toString() {
        // [{min},{center},{max}]
        StringBuilder sb = new StringBuilder("[");
        sb.append("{").append(minX).append(",").append(minY).append('}');
        sb.append(',');
        sb.append("{").append(centerX).append(",").append(centerY).append('}');
        sb.append(',');
        sb.append("{").append(maxX).append(",").append(maxY).append('}');
        sb.append("]");
        return sb.toString();
    }

    /**
     * @param p - point to check
     * @return true if point inside box, false otherwise.
     */
    public boolean contains(CartesianPoint p) {
        // Edges are inclusive, so a point on the boundary counts as inside.
        return p.x >= minX && p.x <= maxX && p.y >= minY && p.y <= maxY;
    }
}
