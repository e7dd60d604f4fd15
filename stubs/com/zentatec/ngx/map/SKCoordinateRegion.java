// Stand-in for the Zentatec map engine's SKCoordinateRegion (engine API not served): a map center and zoom level.
package com.zentatec.ngx.map;

import com.zentatec.ngx.SKCoordinate;

public class SKCoordinateRegion {

    public SKCoordinate center;
    public float zoomLevel;

    public SKCoordinateRegion(SKCoordinate center, float zoomLevel) {
        this.center = center;
        this.zoomLevel = zoomLevel;
    }

    public SKCoordinate getCenter() {
        return center;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }
}
