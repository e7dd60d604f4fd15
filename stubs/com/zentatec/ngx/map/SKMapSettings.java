// Stand-in for the Zentatec map engine's SKMapSettings (engine API not served): the settings of one map view. The
// stand-in renders nothing; it keeps them, and the navigation manager moves the camera by followPositions and
// headingMode.
package com.zentatec.ngx.map;

public class SKMapSettings {

    public boolean mapPoiIconsShown = true;
    public boolean mapRotationEnabled = true;
    public boolean mapZoomingEnabled = true;
    public boolean mapPanningEnabled = true;
    public boolean zoomWithAnchorEnabled;
    public boolean inertiaRotatingEnabled;
    public boolean inertiaZoomingEnabled;
    public boolean inertiaPanningEnabled;
    public SKMapInternationalizationSettings mapInternationalizationSettings;
    public SKMapDisplayMode mapDisplayMode = SKMapDisplayMode.MODE_2D;
    public SKHeadingMode headingMode = SKHeadingMode.NONE;
    public boolean followPositions;
    public SKMapViewStyle mapStyle;

    public void setMapPoiIconsShown(boolean mapPoiIconsShown) {
        this.mapPoiIconsShown = mapPoiIconsShown;
    }

    public void setMapRotationEnabled(boolean mapRotationEnabled) {
        this.mapRotationEnabled = mapRotationEnabled;
    }

    public void setMapZoomingEnabled(boolean mapZoomingEnabled) {
        this.mapZoomingEnabled = mapZoomingEnabled;
    }

    public void setMapPanningEnabled(boolean mapPanningEnabled) {
        this.mapPanningEnabled = mapPanningEnabled;
    }

    public void setZoomWithAnchorEnabled(boolean zoomWithAnchorEnabled) {
        this.zoomWithAnchorEnabled = zoomWithAnchorEnabled;
    }

    public void setInertiaRotatingEnabled(boolean inertiaRotatingEnabled) {
        this.inertiaRotatingEnabled = inertiaRotatingEnabled;
    }

    public void setInertiaZoomingEnabled(boolean inertiaZoomingEnabled) {
        this.inertiaZoomingEnabled = inertiaZoomingEnabled;
    }

    public void setInertiaPanningEnabled(boolean inertiaPanningEnabled) {
        this.inertiaPanningEnabled = inertiaPanningEnabled;
    }

    public void setMapInternationalizationSettings(SKMapInternationalizationSettings mapInternationalizationSettings) {
        this.mapInternationalizationSettings = mapInternationalizationSettings;
    }

    public void setMapDisplayMode(SKMapDisplayMode mapDisplayMode) {
        this.mapDisplayMode = mapDisplayMode;
    }

    public void setHeadingMode(SKHeadingMode headingMode) {
        this.headingMode = headingMode;
    }

    public void setFollowPositions(boolean followPositions) {
        this.followPositions = followPositions;
    }

    public void setMapStyle(SKMapViewStyle mapStyle) {
        this.mapStyle = mapStyle;
    }

    public enum SKMapDisplayMode {
        MODE_2D,
        MODE_3D
    }

    /**
     * NONE keeps the map's rotation; ROUTE turns the map to the heading of the route while navigating.
     */
    public enum SKHeadingMode {
        NONE,
        ROUTE
    }
}
