/*
 * Adds three optional marker overlays (incidents, cameras, gas stations) and a single-item overlay
 * to the Google map shown by JalterenMapView. Each marker overlay is created the first time it is
 * enabled, and the map must be ready by then. All three share one MockCustomMapView, through which
 * they read zoom, spans and center. Camera changes push the rounded zoom into that shared view;
 * when it differs, each overlay updates its zoom and recoalesces before redrawing. Marker clicks,
 * release and auto-update calls go to the base class first and then to each overlay that exists.
 */
package com.jalteren.lib.trafficnews.map;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.SingleMapItemOverlay;
import com.jalteren.lib.mapitems.cameras.CameraMapItemOverlay;
import com.jalteren.lib.mapitems.gasstations.GasStationMapItemOverlay;
import com.jalteren.lib.mapitems.incidents.IncidentMapItemOverlay;

public class OverlayMapView extends JalterenMapView {
    protected IncidentMapItemOverlay incidentsOverlay;
    protected CameraMapItemOverlay camerasOverlay;
    protected GasStationMapItemOverlay gasStationsOverlay;
    protected SingleMapItemOverlay singleMapItemOverlay;

    /**
     * Shared by all marker overlays. Overlays built earlier keep the instance they were given,
     * while setZoomLevel updates whichever instance is stored now.
     */
    protected MockCustomMapView fakeMapView;

    public OverlayMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFakeMapView(MockCustomMapView fakeMapView) {
        this.fakeMapView = fakeMapView;
    }

    @Override
    public void initIfNeeded(IOnGoogleMapReadyListener callback) {
        super.initIfNeeded(callback);
        // Relies on map from the base class; each call builds a new single-item overlay and
        // replaces the field.
        singleMapItemOverlay = new SingleMapItemOverlay(map);
    }

    public void enableIncidents(boolean enabled) {
        if (!isMapReady()) {
            JalterenDebug.LogE("Map not initialized!");
            return;
        }

        // An existing overlay is just toggled; disabling one that was never created does nothing,
        // so none is built only to be hidden.
        if (incidentsOverlay != null) {
            incidentsOverlay.enable(enabled);
        } else if (enabled) {
            initIncidentsOverlay();
            incidentsOverlay.enable(true);
        }
    }

    public void enableCameras(boolean enabled) {
        if (!isMapReady()) {
            JalterenDebug.LogE("Map not initialized!");
            return;
        }

        if (camerasOverlay != null) {
            camerasOverlay.enable(enabled);
        } else if (enabled) {
            initCamerasOverlay();
            camerasOverlay.enable(true);
        }
    }

    public void enableGasStations(boolean enabled) {
        if (!isMapReady()) {
            JalterenDebug.LogE("Map not initialized!");
            return;
        }

        if (gasStationsOverlay != null) {
            gasStationsOverlay.enable(enabled);
        } else if (enabled) {
            initGasStationsOverlay();
            gasStationsOverlay.enable(true);
        }
    }

    protected void initIncidentsOverlay() {
        if (!isMapReady()) {
            JalterenDebug.LogE("Map not initialized!");
            return;
        }

        // Created on first use; its zoom stays at 15 until the next camera change reaches
        // setZoomLevel.
        if (fakeMapView == null) {
            fakeMapView = new MockCustomMapView(map);
        }

        incidentsOverlay = new IncidentMapItemOverlay(getContext(), fakeMapView, null);
        // Coalescing is on and items start IDLE before the overlay is attached to the Google map.
        incidentsOverlay.setCoalescingEnabled(true);
        incidentsOverlay.setInitialMapItemState(MapItem.MapItemState.IDLE);
        incidentsOverlay.setGoogleMap(map);
    }

    protected void initCamerasOverlay() {
        if (!isMapReady()) {
            JalterenDebug.LogE("Map not initialized!");
            return;
        }

        if (fakeMapView == null) {
            fakeMapView = new MockCustomMapView(map);
        }

        camerasOverlay = new CameraMapItemOverlay(getContext(), fakeMapView, null);
        camerasOverlay.setCoalescingEnabled(true);
        camerasOverlay.setInitialMapItemState(MapItem.MapItemState.IDLE);
        camerasOverlay.setGoogleMap(map);
    }

    protected void initGasStationsOverlay() {
        if (!isMapReady()) {
            JalterenDebug.LogE("Map not initialized!");
            return;
        }

        if (fakeMapView == null) {
            fakeMapView = new MockCustomMapView(map);
        }

        gasStationsOverlay = new GasStationMapItemOverlay(getContext(), fakeMapView, null);
        gasStationsOverlay.setCoalescingEnabled(true);
        gasStationsOverlay.setInitialMapItemState(MapItem.MapItemState.IDLE);
        gasStationsOverlay.setGoogleMap(map);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        super.onCameraChange(cameraPosition);
        // Runs after the base handler, so the overlays see the new zoom only once the base class
        // has handled the camera change.
        setZoomLevel(cameraPosition);
    }

    protected void setZoomLevel(CameraPosition position) {
        if (null == position) return;

        // The float zoom is rounded to the nearest level: 14.5 becomes 15, and 14.49 becomes 14.
        final int newZoom  = Math.round(position.zoom);
        if (null != fakeMapView)  {
            // Compared before storing, so hasChanges tells whether the whole-number level actually
            // moved.
            boolean hasChanges = fakeMapView.getCurrentZoomLevel() != newZoom;
            fakeMapView.setCurrentZoomLevel(newZoom);
            if (null != incidentsOverlay) {
                // Only a level change updates zoom and recoalesces; every camera change, such as a
                // pan at the same zoom, still redraws.
                if(hasChanges) {
                    incidentsOverlay.updateZoomLevel(fakeMapView.getCurrentZoomLevel());
                    incidentsOverlay.recoalesce();
                }
                // The canvas argument is null; drawing goes to the Google map the overlay was
                // attached to.
                incidentsOverlay.draw(null, fakeMapView, false);
            }
            if (null != camerasOverlay) {
                if(hasChanges) {
                    camerasOverlay.updateZoomLevel(fakeMapView.getCurrentZoomLevel());
                    camerasOverlay.recoalesce();
                }
                camerasOverlay.draw(null, fakeMapView, false);
            }
            if (null != gasStationsOverlay) {
                if(hasChanges) {
                    gasStationsOverlay.updateZoomLevel(fakeMapView.getCurrentZoomLevel());
                    gasStationsOverlay.recoalesce();
                }
                gasStationsOverlay.draw(null, fakeMapView, false);
            }
        }
    }

    /**
     * Calls before the overlay has been enabled are ignored, because it does not exist yet.
     */
    public void refreshIncidents() {
        if (incidentsOverlay != null) {
            incidentsOverlay.refresh();
        }
    }

    public void refreshCameras() {
        if (camerasOverlay != null) {
            camerasOverlay.refresh();
        }
    }

    public void refreshGasStations() {
        if (gasStationsOverlay != null) {
            gasStationsOverlay.refresh();
        }
    }

    public IncidentMapItemOverlay getIncidentOverlay() {
        return incidentsOverlay;
    }

    public SingleMapItemOverlay getSingleMapItemOverlay() {
        return singleMapItemOverlay;
    }

    @Override
    public void release() {
        // Base class first, then each overlay that was created; overlays that were never enabled
        // are skipped.
        super.release();
        if (incidentsOverlay != null) {
            incidentsOverlay.release();
        }
        if (camerasOverlay != null) {
            camerasOverlay.release();
        }
        if (gasStationsOverlay != null) {
            gasStationsOverlay.release();
        }
        if (singleMapItemOverlay != null) {
            singleMapItemOverlay.release();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Tried in order: base class, incidents, cameras, gas stations; the first handler that
        // returns true stops the chain.
        boolean handled = super.onMarkerClick(marker);
        if (!handled && incidentsOverlay != null) {
            handled  = incidentsOverlay.onGoogleMarkerClick(marker);
        }
        if (!handled && camerasOverlay != null) {
            handled = camerasOverlay.onGoogleMarkerClick(marker);
        }
        if (!handled && gasStationsOverlay != null) {
            handled = gasStationsOverlay.onGoogleMarkerClick(marker);
        }
        return handled;
    }

    @Override
    public void startAutoUpdates() {
        // Only the incidents overlay has automatic updates; cameras and gas stations are left as
        // they are.
        super.startAutoUpdates();
        if(incidentsOverlay != null) {
            incidentsOverlay.startAutomaticUpdates();
        }
    }

    @Override
    public void stopAutoUpdates() {
        super.stopAutoUpdates();
        if(incidentsOverlay != null) {
            incidentsOverlay.stopAutomaticUpdates();
        }
    }
}
