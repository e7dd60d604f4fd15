/*
 * Shows a route on a map hosted by the base map fragment, with incident and dangerous slowdown
 * overlays on top. A route comes in through setRoute or selectRoute, goes to the inner map
 * fragment, is refitted when the map is in maximize-route mode, and then feeds both overlays once
 * the map is ready. onMapReady repeats that overlay feed for a route set earlier. Before an
 * incident or slowdown reaches an overlay, its distance is taken from the last known location.
 * Otto bus events for route incidents and slowdowns push new lists through the same update
 * methods.
 */
package com.jalteren.android.app.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.map.MapState;
import com.jalteren.android.app.ui.view.MapModeButton;
import com.jalteren.sdk.IncidentUtils;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.map.MapFragmentBase;
import com.jalteren.sdk.ui.map.routes.RouteMapFragment;

import app.model.CountHolder;
import app.model.EmptyCallback;
import app.model.LoadedFlag;
import app.model.MapStateHolder;
import app.route.alert.DangerousSlowdownList;
import app.route.alert.IncidentList;

import com.google.android.gms.maps.GoogleMap;
import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RouteMapHostFragment extends MapHostFragment {
    /**
     * Map mode used to pick the button mode while the map mode is disabled.
     */
    public MapFragmentBase.MapMode lastMapMode = MapFragmentBase.MapMode.MAXIMIZE_ROUTE;

    /**
     * Refits only when a current map state exists and its mode is MAXIMIZE_ROUTE, so a user-chosen
     * mode keeps its camera.
     */
    public final void fitRouteIfMaximized() {
        final MapState mapState = mapStateManager.getCurrentState();
        if (mapState != null && mapState.getMapMode() == MapFragmentBase.MapMode.MAXIMIZE_ROUTE) {
            mapFragment.fitRouteMap();
        }
    }

    /**
     * Fits the route to the map when the route is maximized and the map is not zoomed in to its maximum level.
     */
    public void fitRouteToMapIfZoomedOut(Route route, GeoPoint startingPoint) {
        // A null zoom level skips the refit, and so does a map already at its maximum zoom. For
        // example, if the max is 17 and the current zoom is 17, nothing happens.
        final MapState mapState = mapStateManager.getCurrentState();
        if (mapState != null && mapState.getMapMode() == MapFragmentBase.MapMode.MAXIMIZE_ROUTE
                && mapFragment.getCurrentZoomLevel() != null
                && mapFragment.getCurrentZoomLevel() < mapFragment.getMaxZoomLevel()) {
            mapFragment.fitRouteToMap(route, startingPoint);
        }
    }


    /**
     * Each slowdown gets its distance set from the last location before any overlay update. A null
     * list leaves the overlay as it was, and so does a turned-off slowdown warning setting.
     */
    public void updateDangerousSlowdowns(List<DangerousSlowdown> events) {
        if (events != null) {
            for (DangerousSlowdown event : events) {
                event.setDistance(GeoPoint.fromLocation(LocationSource.getLastLocation(true)));
            }
        }
        if ((events != null) && (mapLayerSettings.isSlowdownWarningOn())) {
            dangerousSlowdownsOverlay.updateOverlay(events);
        }
    }

    /**
     * Old markers are cleared before the null check, so passing null removes every marker.
     */
    public void updateMarkers(LinkedHashMap<LatLng, Integer> markers) {
        mapFragment.clearMarkers();
        if (markers == null) {
            return;
        }
        // Order follows the LinkedHashMap insertion order. With entries A, B and C, markers A and
        // B are added and C becomes the destination. A single entry becomes only the destination.
        Iterator<Map.Entry<LatLng, Integer>> it = markers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LatLng, Integer> entry = it.next();
            // A null marker type falls back to 0 instead of failing on unboxing.
            int markerType = entry.getValue() != null ? entry.getValue() : 0;
            // The last entry is the destination, all others are intermediate markers
            if (it.hasNext()) {
                mapFragment.addMarker(entry.getKey(), markerType);
            } else {
                mapFragment.setDestination(entry.getKey(), markerType);
            }
        }
    }

    /**
     * Unlike slowdowns, incidents reach the overlay without a settings check. The incident filter
     * from the map layer settings decides what is shown.
     */
    public void updateIncidents(List<Incident> incidents) {
        if (incidents != null) {
            for (Incident incident : incidents) {
                incident.setDistance(GeoPoint.fromLocation(LocationSource.getLastLocation(true)));
            }
        }
        List<Incident> filterIncidents = IncidentUtils.applyFilters(incidents, mapLayerSettings.getIncidentFilter());
        incidentsOverlay.updateOverlay(filterIncidents);
    }

    @Override
    public MapState getDefaultMapState() {
        // Route screens start in maximize-route mode, with only the incident and dangerous
        // slowdown overlays on and map point search off.
        MapState mapState = MapState.createDefault();
        mapState.setMapMode(MapFragmentBase.MapMode.MAXIMIZE_ROUTE);
        mapState.setIncidentsOverlayEnabled(true);
        mapState.setGasStationsOverlayEnabled(false);
        mapState.setCamerasOverlayEnabled(false);
        mapState.setPlacesOverlayEnabled(false);
        mapState.setParkingLotOverlayEnabled(false);
        mapState.setMapPointSearchEnabled(false);
        mapState.setDangerousSlowdownOverlayEnabled(true);
        return mapState;
    }

    @Override
    public MapModeButton.Mode getNextFollowMeMode(MapFragmentBase.MapMode mapMode) {
        // The button mode comes from the current state's map mode. With no state, it falls back to
        // MAX_ROUTE.
        MapState mapState = mapStateManager.getCurrentState();
        if (mapState == null) {
            return (MapModeButton.Mode.MAX_ROUTE);
        }
        switch (mapState.getMapMode()) {
            case DISABLED:
                // While the map mode is disabled, the mode from before it was disabled is used.
                // For example, NORTH_UP gives FOLLOW_ME.
                switch (lastMapMode) {
                    case DIRECTION_UP:
                        return (MapModeButton.Mode.DIRECTION_UP);
                    case NORTH_UP:
                        return (MapModeButton.Mode.FOLLOW_ME);
                    default:
                        return (MapModeButton.Mode.MAX_ROUTE);
                }
            case MAXIMIZE_ROUTE:
                return (MapModeButton.Mode.DIRECTION_UP);
            case NORTH_UP:
                return (MapModeButton.Mode.MAX_ROUTE);
            case DIRECTION_UP:
                return (MapModeButton.Mode.FOLLOW_ME);
        }
        // Reached for any map mode the switch does not list.
        return (MapModeButton.Mode.MAX_ROUTE);
    }

    @Override
    public void addOverlays() {
        addIncidentsOverlay();
        addDangerousSlowdownsOverlay();
        // Both overlays draw at every zoom level.
        incidentsOverlay.setShownOnAllZoomLevels(true);
        dangerousSlowdownsOverlay.setShownOnAllZoomLevels(true);
        // The refresh flag is passed down from isOverlaysRefreshEnabled, which returns false here.
        mapFragment.setOverlaysRefreshEnabled(isOverlaysRefreshEnabled());
    }

    @Override
    public boolean isOverlaysRefreshEnabled() {
        // With refresh off, the content of these overlays comes from the update methods called on
        // route changes and bus events.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Clicks that land on the route are not passed to the base click handling.
        if (!mapFragment.isOnRoute(latLng)) {
            super.onMapClick(latLng);
        }
    }

    @Subscribe
    @Override
    public void onCollapseEventReceived(EmptyCallback event) {
        super.onCollapseEventReceived(event);
    }

    @Subscribe
    public void onDangerousSlowdownOnRouteEvent(DangerousSlowdownList event) {
        // Bus delivery of slowdowns on the route goes through the same stamping and settings check
        // as route changes.
        updateDangerousSlowdowns(event.getDangerousSlowdowns());
    }

    @Subscribe
    @Override
    public void onDisplayIncidentTypeChanged(CountHolder event) {
        super.onDisplayIncidentTypeChanged(event);
    }

    @Subscribe
    @Override
    public void onExpandEventReceived(MapStateHolder event) {
        super.onExpandEventReceived(event);
    }

    @Override
    public void onFollowMeChanged(MapFragmentBase.MapMode mapMode) {
        // After the base switches modes, entering MAXIMIZE_ROUTE refits the whole route.
        super.onFollowMeChanged(mapMode);
        if (mapMode == MapFragmentBase.MapMode.MAXIMIZE_ROUTE) {
            mapFragment.fitRouteMap();
        }
    }

    @Subscribe
    public void onIncidentOnRouteEvent(IncidentList event) {
        updateIncidents(event.getIncidents());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // setRoute skips overlay updates while the map is not ready. This call loads the overlays
        // for whatever route the map fragment already holds.
        super.onMapReady(googleMap);
        updateDangerousSlowdowns(mapFragment.getRoute() != null ? mapFragment.getRoute().getDangerousSlowdowns() : null);
        updateIncidents(mapFragment.getRoute() != null ? mapFragment.getRoute().getIncidents() : null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The maximum zoom from the route configuration is the limit that fitRouteToMapIfZoomedOut
        // compares against.
        mapFragment.setMaxZoomLevel(JalterenCore.getRouteManager().getConfiguration().getDisplayMaxZoomLevel());
    }

    @Subscribe
    @Override
    public void onZenModeVisibilityEventReceived(LoadedFlag event) {
        super.onZenModeVisibilityEventReceived(event);
    }

    public void setOnRouteClickListener(RouteMapFragment.IOnRouteClickListener clickListener) {
        mapFragment.setOnRouteClickListener(clickListener);
    }

    public void setRoute(Route route) {
        // The route is set before fitting, so the fit uses the new route.
        mapFragment.setRoute(route);
        fitRouteIfMaximized();
        // Overlays are updated only on a ready map. Otherwise onMapReady does it later.
        if (mapFragment.isMapReady() && route != null) {
            updateDangerousSlowdowns(route.getDangerousSlowdowns());
            updateIncidents(route.getIncidents());
        }
    }

    public void selectRoute(List<? extends Route> routes, int index) {
        // The map gets the whole list and the index before the bounds check below.
        mapFragment.setRouteWithAlternatives(routes, index);
        fitRouteIfMaximized();
        // An index past the end skips the overlay update. For example, with 3 routes, index 3 fits
        // the map but feeds no overlays.
        if (routes != null && routes.size() > index) {
            Route route = routes.get(index);
            if (mapFragment.isMapReady() && route != null) {
                updateDangerousSlowdowns(route.getDangerousSlowdowns());
                updateIncidents(route.getIncidents());
            }
        }
    }
}
