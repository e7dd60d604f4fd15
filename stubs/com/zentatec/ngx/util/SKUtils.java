// Stand-in for the Zentatec map engine's SKUtils (engine API not served), with the great-circle helpers the stand-
// in route and navigation managers share.
package com.zentatec.ngx.util;

import android.content.Context;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.routing.SKRouteSettings;

public class SKUtils {

    /**
     * Mean earth radius in meters.
     */
    public static final double EARTH_RADIUS = 6371008.8;

    /**
     * The stand-in has no per-mode map styles, so every route mode navigates at the default zoom level.
     */
    public static float getDefaultNavigationZoomLevelForRouteMode(Context context, SKRouteSettings.SKRouteMode routeMode) {
        return Constants.DEFAULT_ZOOM_LEVEL;
    }

    /**
     * Great-circle (haversine) distance in meters.
     */
    public static double distanceBetween(SKCoordinate from, SKCoordinate to) {
        double dLat = Math.toRadians(to.getLatitude() - from.getLatitude());
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.getLatitude()))
                * Math.cos(Math.toRadians(to.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Initial great-circle bearing in degrees, 0 to 360 clockwise from north.
     */
    public static double bearing(SKCoordinate from, SKCoordinate to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /**
     * Change of heading at via, in degrees from -180 to 180; positive turns right.
     */
    public static double turnAngle(SKCoordinate from, SKCoordinate via, SKCoordinate to) {
        double angle = bearing(via, to) - bearing(from, via);
        if (angle > 180) {
            angle -= 360;
        } else if (angle <= -180) {
            angle += 360;
        }
        return angle;
    }
}
