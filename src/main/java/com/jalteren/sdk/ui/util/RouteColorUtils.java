/*
 * Maps a route's traffic quality level to a set of display colors read from color resources
 * through CompatUtils, and supplies the fixed colors for secondary routes.
 */
package com.jalteren.sdk.ui.util;

import android.content.Context;

import com.jalteren.sdk.ui.maps.R;

public class RouteColorUtils {
    // =========================================================================
    // Static Accessors
    // =========================================================================

    public static RouteColorSwatch getQualityColor(Context context, int quality) {
        RouteColorSwatch routeColors;

        // Levels 0 to 3 run from stop-and-go through heavy and moderate to free flow; any other
        // value, including negatives, falls to the unavailable colors, e.g. quality 7 gives the
        // traffic_unavailable set.
        switch (quality) {
            case 0:
                // Each swatch takes its normal, light, dark and text colors in that order, so
                // adding a level needs all four resources.
                routeColors = new RouteColorSwatch(CompatUtils.getColor(context, R.color.traffic_stop_and_go_normal),
                        CompatUtils.getColor(context, R.color.traffic_stop_and_go_light),
                        CompatUtils.getColor(context, R.color.traffic_stop_and_go_dark),
                        CompatUtils.getColor(context, R.color.traffic_stop_and_go_text));
                break;

            case 1:
                routeColors = new RouteColorSwatch(CompatUtils.getColor(context, R.color.traffic_heavy_normal),
                        CompatUtils.getColor(context, R.color.traffic_heavy_light),
                        CompatUtils.getColor(context, R.color.traffic_heavy_dark),
                        CompatUtils.getColor(context, R.color.traffic_heavy_text));
                break;

            case 2:
                routeColors = new RouteColorSwatch(CompatUtils.getColor(context, R.color.traffic_moderate_normal),
                        CompatUtils.getColor(context, R.color.traffic_moderate_light),
                        CompatUtils.getColor(context, R.color.traffic_moderate_dark),
                        CompatUtils.getColor(context, R.color.traffic_moderate_text));
                break;

            case 3:
                routeColors = new RouteColorSwatch(CompatUtils.getColor(context, R.color.traffic_free_flow_normal),
                        CompatUtils.getColor(context, R.color.traffic_free_flow_light),
                        CompatUtils.getColor(context, R.color.traffic_free_flow_dark),
                        CompatUtils.getColor(context, R.color.traffic_free_flow_text));
                break;

            default:
                routeColors = new RouteColorSwatch(CompatUtils.getColor(context, R.color.traffic_unavailable_normal),
                        CompatUtils.getColor(context, R.color.traffic_unavailable_light),
                        CompatUtils.getColor(context, R.color.traffic_unavailable_dark),
                        CompatUtils.getColor(context, R.color.traffic_unavailable_text));
                break;
        }

        // A new swatch and fresh resource lookups are made on every call; nothing is cached
        // between calls.
        return routeColors;
    }

    public static ColorSwatch getSecondaryRouteColor(Context context) {
        // Secondary routes use a three-color ColorSwatch with normal, light and dark shades and no
        // text color, independent of traffic quality.
        ColorSwatch colors = new ColorSwatch(CompatUtils.getColor(context, R.color.secondary_route_normal),
                CompatUtils.getColor(context, R.color.secondary_route_light),
                CompatUtils.getColor(context, R.color.secondary_route_dark));

        return colors;
    }
}
