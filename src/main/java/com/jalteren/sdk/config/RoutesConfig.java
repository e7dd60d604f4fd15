package com.jalteren.sdk.config;

import com.jalteren.sdk.RouteManager;

/**
 * Route settings from the "Routes" section.
 */
public class RoutesConfig extends SdkConfigSection {

    public RoutesConfig(SdkConfigPreferences preferences) {
        super(preferences, "Routes");
    }

    /**
     * Get the default calculation type used for the routes.
     *
     * @return default route calculation type
     */
    public RouteManager.RouteType getDefaultType() {
        // Only a stored 1 gives SHORTEST. A stored 0, any other number, or the default all give
        // FASTEST.
        return this.getEntry("DefaultType").readValue().asInt(0) == 1
                ? RouteManager.RouteType.SHORTEST
                : RouteManager.RouteType.FASTEST;
    }

    /**
     * Get maximum zoom level to display routes.
     *
     * @return maximum display zoom level
     */
    public int getDisplayMaxZoomLevel() {
        // By default routes show from zoom 0 up to 16, lower than the 22 used by most layers.
        return this.getEntry("DisplayMaxZoom").readValue().asInt(16);
    }

    /**
     * Get minimum zoom level to display routes.
     *
     * @return minimum display zoom level
     */
    public int getDisplayMinZoomLevel() {
        return this.getEntry("DisplayMinZoom").readValue().asInt(0);
    }

    /**
     * Get the maximum number of alternative routes the route request may return.
     *
     * @return number of alternative routes to request.
     */
    public int getMaxAlternative() {
        // One alternative route by default.
        return this.getEntry("MaxAlternates").readValue().asInt(1);
    }

    /**
     * Get the interval to recalculate the current active route in milliseconds.
     *
     * @return route refresh interval in milliseconds.
     */
    public long getRefreshInterval() {
        // 180000 ms is 3 minutes.
        return this.getEntry("RefreshInterval").readValue().asLong(1000 * 60 * 3);
    }

    /**
     * Whether or not route requests should use access points.
     *
     * @return true if access points should be used.
     */
    public boolean useAccessPoints() {
        return this.getEntry("UseAccessPoints").readValue().asBoolean(true);
    }
}
