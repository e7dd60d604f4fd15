/*
 * Adapts a GoogleMap to the IMapViewFunctionsProvider interface so code written for that interface
 * can query the map. Center and visible-span queries read the map's camera and projection and
 * convert degrees to integer microdegrees (degrees × 1E6) for GeoPoint and GeoRect. The zoom level
 * is not read from the map: it is held here, starting at 15, and changes only through
 * setCurrentZoomLevel. The popup manager and state controller are only stored or registered; tap
 * listeners and state changes are ignored.
 */
package com.jalteren.lib.trafficnews.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.maps.GeoPoint;
import com.jalteren.lib.map.MapStateChangedListener;
import com.jalteren.lib.map.MapStateController;
import com.jalteren.lib.map.MapStateInfo;
import com.jalteren.lib.mapitems.MapItemsPopupManager;
import com.jalteren.lib.util.GeoRect;

public class MockCustomMapView implements IMapViewFunctionsProvider, MapStateChangedListener {
    private GoogleMap map;
    /**
     * Kept apart from the map camera, so it stays 15 until a caller pushes a new value.
     */
    private int currentZoomLevel = 15;
    private MapItemsPopupManager popupManager = null;
    private MapStateController mStateController = null;

    public MockCustomMapView(GoogleMap map) {
        this.map = map;
    }

    @Override
    public int getCurrentZoomLevel() {
        return currentZoomLevel;
    }

    public void setCurrentZoomLevel(int value) {
        currentZoomLevel = value;
    }

    @Override
    public void setOnSingleTapListener(OnSingleTapListener callback) {
    }

    @Override
    public int getMaxZoomLevel() {
        // The map gives a float; the cast truncates it, so 21.0 becomes 21 and 20.7 would become
        // 20.
        return (int) map.getMaxZoomLevel();
    }

    @Override
    public MapItemsPopupManager getPopupManager() {
        return popupManager;
    }

    @Override
    public int getLatitudeSpan() {
        // The far-left and near-right corners span the visible region; each degree value is scaled
        // by 1E6 and truncated toward zero, so 52.1234567 becomes 52123456.
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        GeoRect bounds= new GeoRect(
                (int ) ( visibleRegion.farLeft.longitude * 1E6),
                (int ) ( visibleRegion.farLeft.latitude * 1E6),
                (int ) ( visibleRegion.nearRight.longitude * 1E6),
                (int ) ( visibleRegion.nearRight.latitude * 1E6));

        return bounds.top - bounds.bottom;
    }

    @Override
    public int getLongitudeSpan() {
        // Uses the same corner-to-microdegree conversion as getLatitudeSpan, but takes the
        // horizontal difference.
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        GeoRect bounds= new GeoRect(
                (int ) ( visibleRegion.farLeft.longitude * 1E6),
                (int ) ( visibleRegion.farLeft.latitude * 1E6),
                (int ) ( visibleRegion.nearRight.longitude * 1E6),
                (int ) ( visibleRegion.nearRight.latitude * 1E6));

        return bounds.right - bounds.left;
    }

    @Override
    public void setMapStateController(MapStateController stateController) {
        mStateController = stateController;
        // A null controller is stored without any listener registration.
        if (mStateController != null) {
            mStateController.addStateChangeListener(this);
        }
    }

    @Override
    public GeoPoint getMapCenter() {
        // Latitude comes first for GeoPoint; for example a target of 52.370216, 4.895168 gives
        // 52370216, 4895168.
        return new GeoPoint((int ) (map.getCameraPosition().target.latitude * 1E6) ,
                (int) (map.getCameraPosition().target.longitude * 1E6));
    }

    @Override
    public Object getCustomProjection() {
        return map.getProjection();
    }

    @Override
    public void onMapStateChanged(MapStateInfo currentState) {

    }

    @Override
    public void setPopupManager(MapItemsPopupManager manager) {
        popupManager = manager;
    }
}
