// Stand-in for the Google Maps Android API v1 add-on (com.google.android.maps, not served):
// converts between points and screen pixels of a MapView by Web Mercator (256-pixel tiles).
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        double world = MapView.worldSize(mapView.getZoomLevel());
        GeoPoint center = mapView.getMapCenter();
        double x = MapView.lonToX(in.getLongitudeE6() / 1E6, world) - MapView.lonToX(center.getLongitudeE6() / 1E6, world);
        double y = MapView.latToY(in.getLatitudeE6() / 1E6, world) - MapView.latToY(center.getLatitudeE6() / 1E6, world);
        out.set((int) Math.round(x + mapView.getWidth() / 2.0), (int) Math.round(y + mapView.getHeight() / 2.0));
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        double world = MapView.worldSize(mapView.getZoomLevel());
        GeoPoint center = mapView.getMapCenter();
        double worldX = MapView.lonToX(center.getLongitudeE6() / 1E6, world) + x - mapView.getWidth() / 2.0;
        double worldY = MapView.latToY(center.getLatitudeE6() / 1E6, world) + y - mapView.getHeight() / 2.0;
        return new GeoPoint((int) Math.round(MapView.yToLat(worldY, world) * 1E6), (int) Math.round(MapView.xToLon(worldX, world) * 1E6));
    }
}
