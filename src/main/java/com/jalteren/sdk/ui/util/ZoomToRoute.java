/*
 * Computes map bounds that enclose every point of a route and can enlarge them by a fraction of
 * their width and height on each side.
 */
package com.jalteren.sdk.ui.util;

import android.graphics.Rect;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalteren.sdk.model.GeoPoint;

import java.util.List;

public class ZoomToRoute {
    // =========================================================================
    // Construction
    // =========================================================================

    public ZoomToRoute() {
    }

    // =========================================================================
    // Static Accessors
    // =========================================================================

    public static LatLngBounds getBoundsForRoute(List<GeoPoint> points, boolean includePaads) {
        // Default padding of 35% on each side
        double widthPad = .35;
        double heightPad = .35;

        return getBoundsForRoute(points, includePaads, widthPad, heightPad);
    }

    public static LatLngBounds getBoundsForRoute(List<GeoPoint> points,
            boolean includePaads,
            double widthPad,
            double heightPad) {
        // Compute the rectangle that contains the route
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (GeoPoint point : points) {
            builder.include(GeoUtils.geoPointToLatLng(point));
        }

        LatLngBounds initialBounds = builder.build();
        LatLng southwest = initialBounds.southwest;
        LatLng northeast = initialBounds.northeast;

        // Coordinates become integer micro-degrees in a Rect with top holding the northern
        // latitude and bottom the southern, so baseHeight below is zero or negative.
        Rect bounds = new Rect((int) (southwest.longitude * 1e6),
                (int) (northeast.latitude * 1e6),
                (int) (northeast.longitude * 1e6),
                (int) (southwest.latitude * 1e6));

        if (includePaads) {
            // Grow the rect on each side by the given fraction of its width and height.
            int baseWidth = bounds.right - bounds.left;
            int baseHeight = bounds.bottom - bounds.top;
            // E.g. sw (10, 20), ne (12, 24) with 0.35 padding: width 4e6 gives inset 1.4e6 and
            // height -2e6 gives -0.7e6; the negative inset still moves top up to 12.7e6 and bottom
            // down to 9.3e6, while left and right become 18.6e6 and 25.4e6.
            double widthInset = baseWidth * widthPad;
            double heightInset = baseHeight * heightPad;

            // Compound assignment narrows the double insets back to int, dropping any fraction of
            // a micro-degree.
            bounds.left -= widthInset;
            bounds.right += widthInset;
            bounds.top -= heightInset;
            bounds.bottom += heightInset;
        }

        // Now calculate the adjusted bounds.
        LatLng adjustedSouthwest = new LatLng(Math.min(bounds.bottom / 1e6, bounds.top / 1e6), Math.min(bounds.left / 1e6, bounds.right / 1e6));
        // Min and max sort the edges back into southwest and northeast whatever the Rect's
        // orientation, giving (9.3, 18.6) and (12.7, 25.4) in the example above.
        LatLng adjustedNorthEast = new LatLng(Math.max(bounds.bottom / 1e6, bounds.top / 1e6), Math.max(bounds.left / 1e6, bounds.right / 1e6));
        LatLngBounds latLngBounds = new LatLngBounds(adjustedSouthwest, adjustedNorthEast);

        return latLngBounds;
    }
}
