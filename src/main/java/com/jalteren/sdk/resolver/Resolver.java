package com.jalteren.sdk.resolver;

import com.jalteren.sdk.geometry.CartesianPoint;
import com.jalteren.sdk.model.GeoPoint;

/**
 * Resolves a location to its point on the Web Mercator plane: x grows eastward and y southward,
 * both from 0 to 1 over the whole world.
 */
public class Resolver {

    private static final double MAX_LATITUDE = 85.05112878;

    public CartesianPoint resolve(GeoPoint point) {
        double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.getLatitude()));
        double x = (point.getLongitude() + 180.0) / 360.0;
        double sin = Math.sin(Math.toRadians(latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new CartesianPoint(x, y);
    }
}
