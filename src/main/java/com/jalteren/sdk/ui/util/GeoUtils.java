/*
 * Converts between the SDK's GeoPoint, Android Location and Maps LatLng types, returning null for
 * null input, and widens a LatLngBounds so that it still fills the part of a map view left after
 * padding.
 */
package com.jalteren.sdk.ui.util;

import android.graphics.Rect;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalteren.sdk.model.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class GeoUtils {
    // =========================================================================
    // Static Accessors
    // =========================================================================

    /**
     * Returns a new LatLngBounds that takes the padding into account.
     */
    public static LatLngBounds adjustBoundsForMapPadding(LatLngBounds bounds, int width, int height, Rect padding) {
        // When width or height is not positive, the input bounds are returned unchanged rather
        // than dividing by a zero or negative size.
        LatLngBounds adjustedBounds = bounds;

        if ((width > 0) && (height > 0)) {
            LatLng northeast = bounds.northeast;
            LatLng southwest = bounds.southwest;
            double latExtent = northeast.latitude - southwest.latitude;
            double lgnExtent = northeast.longitude - southwest.longitude;
            // Each inset scales the extent by the padding over the unpadded pixel span; e.g.
            // height 1000, top padding 200 and a 10-degree latitude extent give 200 / 800 * 10 =
            // 2.5 degrees, so the bounds fill the 800 visible pixels at the same scale and the
            // padded strip covers the rest.
            double insetTopExtent = ((double) (padding.top) / (height - padding.top)) * latExtent;
            double insetBottomExtent = ((double) (padding.bottom) / (height - padding.bottom)) * latExtent;
            double insetRightExtent = ((double) (padding.right) / (width - padding.right)) * lgnExtent;
            double insetLeftExtent = ((double) (padding.left) / (width - padding.left)) * lgnExtent;

            // The bottom inset pushes the southern edge further south and the top inset pushes the
            // northern edge further north, each at the box's middle longitude, and the builder
            // takes the outer rectangle of all four points.
            LatLng newN = new LatLng(southwest.latitude - insetBottomExtent, (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            LatLng newS = new LatLng(northeast.latitude + insetTopExtent, (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            LatLng newE = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2, northeast.longitude + insetRightExtent);
            LatLng newW = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2, southwest.longitude - insetLeftExtent);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(newN);
            builder.include(newS);
            builder.include(newE);
            builder.include(newW);
            adjustedBounds = builder.build();
        }

        return adjustedBounds;
    }

    public static LatLng geoPointToLatLng(GeoPoint geoPoint) {
        if (geoPoint == null) {
            return null;
        }
        return new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
    }

    public static GeoPoint latLngToGeoPoint(LatLng latlng) {
        if (latlng == null) {
            return null;
        }

        return new GeoPoint(latlng.latitude, latlng.longitude);
    }

    public static LatLng locationToLatLng(Location location) {
        if (location == null) {
            return null;
        }

        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Null entries in the list become null LatLngs at the same index; a null list throws
     * NullPointerException from the loop.
     */
    public static List<LatLng> pointsToLatLng(List<GeoPoint> points) {
        List<LatLng> latLngs = new ArrayList<>();
        for (GeoPoint point : points) {
            latLngs.add(geoPointToLatLng(point));
        }

        return latLngs;
    }
}
