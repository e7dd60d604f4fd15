/*
 * Hosts a set of marker overlays on a map fragment and forwards fragment lifecycle and map events
 * to each one: map readiness, camera moves, pause, resume, state save and restore, and view
 * destruction. The overlays set is the shared state; addOverlay only adds to it, so an overlay
 * added after onMapReady gets no map-ready call from here. The fragment also turns the visible
 * region into a scaled request box, lazily builds one MarkerManager that takes marker clicks, and
 * installs an info window adapter that shows a fixed layout.
 */
package com.jalteren.sdk.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.geometry.Bounds;
import com.jalteren.sdk.ui.maps.R;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Map fragment that hosts marker overlays
 */
public class MarkerOverlayFragment extends MapFragmentBase {

    /**
     * A HashSet, so adding the same overlay twice is ignored (addOverlay returns false), and
     * overlays are notified in no defined order.
     */
    public final HashSet<MarkerOverlay> overlays = new HashSet<>();
    public MarkerManager markerManager;
    public MarkerOverlayReadyListener markerOverlayReadyListener;
    /**
     * Last camera position passed to the overlays; used to drop repeated identical camera events.
     */
    public CameraPosition lastCameraPosition;

    /**
     * Converts visible map region bounds into request box
     * @param bounds visible map region bounds
     * @param scale scaling factor for request box size calculation
     * @return request box
     */
    public static Bounds boundsToRequestBox(LatLngBounds bounds, float scale) {
        final double latLatSpan = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude);
        // Handles a view that crosses the antimeridian: with southwest longitude 170 and northeast
        // -170, the span is -170 - 170 + 360 = 20 degrees.
        final double latLongSpan = bounds.southwest.longitude <= bounds.northeast.longitude
                ? bounds.northeast.longitude - bounds.southwest.longitude
                : bounds.northeast.longitude - bounds.southwest.longitude + 360.0;
        final double latExtension = latLatSpan * scale;
        final double longExtension = latLongSpan * scale;
        // Half of each scaled span goes on each side of the center: a 10 degree latitude span with
        // scale 1.5 gives 15, so the box runs from center - 7.5 to center + 7.5, clamped to ±90
        // latitude and ±180 longitude.
        final double center = (double) 0.5f;
        double lat_1 = bounds.getCenter().latitude + (latExtension * center);
        if (lat_1 > 90.0) {
            lat_1 = 90.0;
        }
        double lng_1 = bounds.getCenter().longitude + (longExtension * center);
        if (lng_1 > 180.0) {
            lng_1 = 180.0;
        }
        double lat_2 = bounds.getCenter().latitude - (latExtension * center);
        if (lat_2 < -90.0) {
            lat_2 = -90.0;
        }
        double lng_2 = bounds.getCenter().longitude - (longExtension * center);
        if (lng_2 < -180.0) {
            lng_2 = -180.0;
        }
        // Bounds takes minX, maxX, minY, maxY, so longitude is x and latitude is y.
        return new Bounds(lng_2, lng_1, lat_2, lat_1);
    }

    public <T extends MarkerOverlay> boolean addOverlay(T overlay) {
        return overlays.add(overlay);
    }

    public Bounds generateRequestBox(float scale) {
        GoogleMap gMap =  map;
        // Returns null until the map is available, so callers must handle a missing box.
        if (gMap == null) { return null; }
        return boundsToRequestBox(gMap.getProjection().getVisibleRegion().latLngBounds, scale);
    }

    public final MarkerManager getMarkerManager() {
        // Created once, on the first call after the map is ready; before that this returns null.
        // Registering it as the click listener routes marker clicks through the manager.
        if (markerManager ==  null && isMapReady()) {
            markerManager = new MarkerManager(map);
            map.setOnMarkerClickListener(markerManager);
        }
        return markerManager;
    }

    @Override
    public void onCameraChange(CameraPosition newPosition) {
        super.onCameraChange(newPosition);
        if(lastCameraPosition == null || !lastCameraPosition.equals(newPosition)) {
            for (MarkerOverlay overlay : overlays) {
                overlay.onCameraChange(newPosition);
            }
            lastCameraPosition = newPosition;
        }
    }

    @Override
    public void onDestroyView() {
        // Overlays release their resources before the base class tears down the view; they stay in
        // the set, so a recreated view reuses the same overlays.
        for (MarkerOverlay overlay : overlays) {
            overlay.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        for (MarkerOverlay overlay : overlays) {
            overlay.onMapReady(googleMap);
            // Each overlay gets the current camera right after the map, so it can load for the
            // initial view without waiting for a move; lastCameraPosition is not updated by this
            // call.
            overlay.onCameraChange(googleMap.getCameraPosition());
            if (markerOverlayReadyListener != null) {
                markerOverlayReadyListener.onMarkerOverlayReady(googleMap, overlay);
            }
        }
        // Set after the overlays run, so it replaces any info window adapter an overlay set in its
        // own onMapReady.
        googleMap.setInfoWindowAdapter(new MapNoWindowAdapter(getContext()));
    }

    @Override
    public void onPause() {
        // Overlays pause before the base class pauses, while onResume resumes them only after the
        // base class has resumed.
        for (MarkerOverlay overlay : overlays) {
            overlay.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        for (MarkerOverlay overlay : overlays) {
            overlay.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (MarkerOverlay overlay : overlays) {
            overlay.saveState(outState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle bundle = savedInstanceState;
        // No saved state means a fresh start, so overlays are not asked to restore anything.
        if (bundle == null) {
            return;
        }
        for (MarkerOverlay overlay : overlays) {
            overlay.restoreState(bundle);
        }
    }

    public void refreshOverlays(boolean autoRefresh) {
        for (MarkerOverlay overlay : overlays) {
            overlay.refresh(autoRefresh);
        }
    }

    public void removeAllOverlays() {
        // Walks with the iterator so each overlay can be removed during the loop without a
        // ConcurrentModificationException; each is recycled before removal.
        Iterator<MarkerOverlay> it = overlays.iterator();
        while (it.hasNext()) {
            it.next().recycle();
            it.remove();
        }
    }

    public void setOverlaysRefreshEnabled(boolean allowed) {
        for (MarkerOverlay overlay : overlays) {
            overlay.setRefreshAllowed(allowed);
        }
    }

    public interface MarkerOverlayReadyListener {
        void onMarkerOverlayReady(GoogleMap googleMap, MarkerOverlay markerOverlay);
    }

    public class MapNoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        public final Context context;

        public MapNoWindowAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getInfoWindow(Marker marker) {
           // A non-null view from getInfoWindow replaces the whole default window, so every marker
           // shows the same no_info_window layout and getInfoContents is not used.
           return LayoutInflater.from(this.context).inflate(R.layout.no_info_window, null);
        }
    }
}
