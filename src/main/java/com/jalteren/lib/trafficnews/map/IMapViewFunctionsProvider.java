package com.jalteren.lib.trafficnews.map;

import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.map.MapStateController;
import com.jalteren.lib.mapitems.MapItemsPopupManager;

/**
 * What the map item overlays need from the map they are shown on: position, spans and zoom, the
 * map's projection, the popup manager and single taps.
 */
public interface IMapViewFunctionsProvider {

    /** Receives the single taps on the map. */
    interface OnSingleTapListener {
        boolean onSingleTap(IMapViewFunctionsProvider mapView, MotionEvent e);
    }

    int getCurrentZoomLevel();

    int getMaxZoomLevel();

    void setOnSingleTapListener(OnSingleTapListener callback);

    MapItemsPopupManager getPopupManager();

    void setPopupManager(MapItemsPopupManager manager);

    /** Latitude span of the visible map, in microdegrees. */
    int getLatitudeSpan();

    /** Longitude span of the visible map, in microdegrees. */
    int getLongitudeSpan();

    void setMapStateController(MapStateController stateController);

    GeoPoint getMapCenter();

    /** The projection of the map implementation (for a GoogleMap, its Projection). */
    Object getCustomProjection();
}
