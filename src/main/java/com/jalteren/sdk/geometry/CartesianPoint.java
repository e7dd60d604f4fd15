/*
 * An immutable pair of x and y doubles with a readable string form.
 */
package com.jalteren.sdk.geometry;

/**
 * Represents a point in a cartesian coordinate system.
 */
public final class CartesianPoint {

    public final double x;
    public final double y;

    public CartesianPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        // Produces text such as {x: 1.0, y: 2.5}.
        final StringBuilder sb = new StringBuilder("{");
        sb.append("x: ").append(x);
        sb.append(", y: ").append(y);
        sb.append('}');
        return sb.toString();
    }
}
