// Stand-in for Google Maps Android API v2 (play-services-maps), which cannot run under Robolectric: turns
// screen pixels of the map view into places and back by the Web Mercator projection, for the camera and view
// size at the time it was asked for (the world is 256 dp wide at zoom 0; tilt is not taken into account).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    /** Latitude where the Web Mercator square ends. */
    static final double MAX_LATITUDE = 85.05112877980659;

    final double targetX;
    final double targetY;
    /** Pixels per world width. */
    final double scale;
    final double cos;
    final double sin;
    /** Screen point of the camera target (the middle of the padded view). */
    final double centerX;
    final double centerY;
    final int width;
    final int height;

    Projection(CameraPosition camera, float density, int width, int height, int[] padding) {
        targetX = worldX(camera.target.longitude);
        targetY = worldY(camera.target.latitude);
        scale = 256.0 * density * Math.pow(2.0, camera.zoom);
        double b = Math.toRadians(camera.bearing);
        cos = Math.cos(b);
        sin = Math.sin(b);
        this.width = width;
        this.height = height;
        centerX = (padding[0] + (width - padding[2])) / 2.0;
        centerY = (padding[1] + (height - padding[3])) / 2.0;
    }

    /** Longitude as a fraction of the world width from the antimeridian, in [0, 1). */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world height from the top (north), in [0, 1]. */
    static double worldY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1.0 + s) / (1.0 - s)) / (4.0 * Math.PI);
    }

    static LatLng toLatLng(double x, double y) {
        double clampedY = Math.max(0.0, Math.min(1.0, y));
        double lat = Math.toDegrees(2.0 * Math.atan(Math.exp((0.5 - clampedY) * 2.0 * Math.PI)) - Math.PI / 2.0);
        return new LatLng(lat, x * 360.0 - 180.0);
    }

    /** World point (fractions) under the given screen pixel. */
    double[] toWorld(double screenX, double screenY) {
        double sx = screenX - centerX;
        double sy = screenY - centerY;
        double px = sx * cos - sy * sin;
        double py = sx * sin + sy * cos;
        return new double[] {targetX + px / scale, targetY + py / scale};
    }

    /** Screen pixel of the given world point, taking the copy of the world nearest to the camera target. */
    double[] toScreen(double x, double y) {
        double dx = x - targetX;
        dx -= Math.floor(dx + 0.5);
        double px = dx * scale;
        double py = (y - targetY) * scale;
        return new double[] {centerX + px * cos + py * sin, centerY - px * sin + py * cos};
    }

    public LatLng fromScreenLocation(Point point) {
        double[] w = toWorld(point.x, point.y);
        return toLatLng(w[0], w[1]);
    }

    public Point toScreenLocation(LatLng location) {
        double[] s = toScreen(worldX(location.longitude), worldY(location.latitude));
        return new Point((int) Math.round(s[0]), (int) Math.round(s[1]));
    }

    public VisibleRegion getVisibleRegion() {
        double[][] corners = {toWorld(0, height), toWorld(width, height), toWorld(0, 0), toWorld(width, 0)};
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (double[] c : corners) {
            minX = Math.min(minX, c[0]);
            maxX = Math.max(maxX, c[0]);
            minY = Math.min(minY, c[1]);
            maxY = Math.max(maxY, c[1]);
        }
        LatLng south = toLatLng(minX, maxY);
        LatLng north = toLatLng(maxX, minY);
        LatLngBounds bounds;
        if (maxX - minX >= 1.0) {
            // The view shows the whole width of the world.
            bounds = new LatLngBounds(new LatLng(south.latitude, -180.0), new LatLng(north.latitude, 179.99999999));
        } else {
            bounds = new LatLngBounds(new LatLng(south.latitude, south.longitude), new LatLng(north.latitude, north.longitude));
        }
        return new VisibleRegion(toLatLng(corners[0][0], corners[0][1]), toLatLng(corners[1][0], corners[1][1]),
                toLatLng(corners[2][0], corners[2][1]), toLatLng(corners[3][0], corners[3][1]), bounds);
    }
}
