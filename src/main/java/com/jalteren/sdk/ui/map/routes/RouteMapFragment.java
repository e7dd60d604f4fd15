/*
 * Holds a route with optional alternatives, plus a destination marker, all set by callers, and
 * draws them through a RouteOverlay once the map is ready. Callers may set the route or
 * destination before the map exists. The values are stored in fields, and onMapReady creates the
 * overlay, then posts a task that sets routeMapReady, shows the destination, draws the stored
 * route and runs any deferred fit. fitRouteMap records mPendingFit when it cannot fit yet so that
 * posted task retries. isOnRoute tests a tap against each alternative's path and reports the
 * matching index to the click listener.
 */
package com.jalteren.sdk.ui.map.routes;

import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.sdk.ui.util.GeoUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Show a route on the map explicitly set from the outside.
 */
public class RouteMapFragment extends MarkerOverlayFragment {

    public LatLng destination;
    public RouteOverlay routeOverlay;
    /**
     * showDestination skips drawing when this is -1; an unset field holds 0.
     */
    public int destinationIcon;
    public Marker destinationMarker;
    public Route route;
    /**
     * Set only inside the task posted from onMapReady, so it lags mapReady by one message-loop
     * pass.
     */
    public boolean routeMapReady;
    /**
     * Set when a fit is deferred and checked by the posted map-ready task.
     */
    public boolean mPendingFit;
    /**
     * One point list per alternative, in the order of the routes passed in, so a list's position
     * is the index reported on a tap.
     */
    public List<List<LatLng>> routePaths = new ArrayList<List<LatLng>>();
    public IOnRouteClickListener routeClickListener;

    public void showDestination(LatLng destination, int icon) {

        if (destination == null) {
            return;
        }

        // The -1 check reads the field, not the icon argument; the callers shown pass that field
        // as the argument.
        if (destinationIcon != -1) {
            // Removes the old marker first so repeated calls do not stack destination markers.
            clearDestinationMarker();
            MarkerOptions options = new MarkerOptions();
            options.position(destination);
            options.flat(false);
            options.icon(BitmapDescriptorFactory.fromResource(icon));
            // Without a map the options are built but no marker is added.
            if (map != null) {
                destinationMarker = map.addMarker(options);
            }
        }
    }

    public void displayRoute(Route route) {
        displayRoutes(Collections.singletonList(route), 0);
    }

    public final void displayRoutes(List<? extends Route> route, int selected) {
        routeOverlay.displayRoutes(route, selected);
    }

    public final double getMetersPerPixel(LatLng clicked) {
        float currentZoomLevel = getCurrentZoomLevel();
        // Ground resolution in Web Mercator: Earth's circumference times cos(latitude), divided by
        // the world width of 256·2^zoom pixels. At latitude 0, 40,030,230 m / 256 ≈ 156,368 m per
        // pixel at zoom 0, and about 152.7 m at zoom 10.
        double mpp = Math.cos(clicked.latitude * Math.PI / 180) * 2 * Math.PI * 6371009.0
                / (Math.pow(2, currentZoomLevel) * 256);
        return mpp;
    }

    public final void clearDestinationMarker() {
        if (destinationMarker != null) {
            destinationMarker.remove();
        }
    }

    public void fitRouteMap() {
        View view = getView();
        if (route == null
                || routeOverlay == null
                || !mapReady
                || !routeMapReady
                || view == null
                || view.getWidth() <= 0
                || view.getHeight() <= 0) {
            mPendingFit = true; // ensure we try again
            return;
        }
        fitRouteToMap(route, null);
    }

    /**
     * Unlike fitRouteMap, this returns silently without marking a retry when the map or view is
     * not ready.
     */
    public void fitRouteToMap(Route route, GeoPoint startPoint) {
        View view = getView();
        if (route == null
                || routeOverlay == null
                || !mapReady
                || !routeMapReady
                || view == null
                || view.getWidth() <= 0
                || view.getHeight() <= 0) {
            return;
        }

        int start = 0;
        if (startPoint != null) {
            // indexOf depends on GeoPoint equality; a point not on the route gives -1 and the
            // method returns.
            start = route.getPoints().indexOf(startPoint);
        }

        int size = route.getPoints().size();

        // Requires at least two remaining points. For example, size 5 with start 4 leaves one
        // point and returns. An empty route also returns, since 0 >= -1.
        if (start < 0 || start >= size - 1) {
            return;
        }

        // Zooms to the part of the route from the start point to its end.
        List<GeoPoint> list = route.getPoints().subList(start, size);
        routeOverlay.zoomMapToRoute(list);
    }

    public Route getRoute() {
        return route;
    }

    public boolean isOnRoute(LatLng position) {
        // Taps only matter when there are alternatives to choose between and a listener to tell.
        if ((null != routePaths && routePaths.size() <= 1) || routeClickListener == null) {
            return false;
        }
        double mpp = getMetersPerPixel(position);
        int selectedIndex = 0;
        for (List<LatLng> routePath : routePaths) {
            // Converting the line width with metres per pixel keeps the hit tolerance matched to
            // the drawn line at any zoom.
            double tolerance = mpp * routeOverlay.getRouteLineWidth();
            if (com.google.maps.android.PolyUtil.isLocationOnPath(position, routePath, true, tolerance)) {
                // The first path that matches wins, so where alternatives overlap, the lower index
                // is reported.
                routeClickListener.onRouteSelected(selectedIndex);
                return true;
            }
            selectedIndex++;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != routeOverlay) {
            // Frees the overlay's resources along with the view.
            routeOverlay.releaseAllocations();
        }
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        super.onMapReady(map);
        // Without an activity or map, no overlay is created, routeMapReady stays false and any fit
        // stays pending.
        if (getActivity() == null || this.map == null)
            return;
        routeOverlay = new RouteOverlay(getActivity(), this.map);
        // Posts to the current thread's message queue, so this work runs after onMapReady has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                routeMapReady = true;
                showDestination(destination, destinationIcon);
                if (route != null) {
                    displayRoute(route);
                    if (mPendingFit) {
                        fitRouteMap();
                    }
                }
            }
        });
    }

    public void setDestination(final LatLng point, final int iconResId) {
        destination = point;
        destinationIcon = iconResId;
        // Before the map is ready, only the fields are stored; the map-ready task draws the marker
        // later.
        if (isMapReady()) {
            clearDestinationMarker();
            showDestination(destination, destinationIcon);
        }
    }

    public void setOnRouteClickListener(IOnRouteClickListener listener) {
        routeClickListener = listener;
    }

    public void setRoute(Route route) {
        // A null route clears the drawing but keeps the stored route field.
        if (null != route) {
            this.route = route;
            if (null != routeOverlay) {
                displayRoute(route);
            }
        } else if (null != routeOverlay)
            routeOverlay.clear();
    }

    public void setRouteWithAlternatives(List<? extends Route> routes, int selectedIndex) {
        if (null != routes) {
            // An out-of-range selection ignores the whole call, leaving the previous paths and
            // route unchanged.
            if (routes.size() <= selectedIndex) {
                return;
            }
            // Rebuilt from scratch each time so path indices stay aligned with the routes list.
            routePaths.clear();
            for (Route route : routes) {
                routePaths.add(GeoUtils.pointsToLatLng(route.getPoints()));
            }
            this.route = routes.get(selectedIndex);
            if (null != routeOverlay) {
                displayRoutes(routes, selectedIndex);
            }
        } else if (null != routeOverlay) {
            routeOverlay.clear();
        }
    }

    public interface IOnRouteClickListener {
        /**
         * Called when an alternative route overlay is clicked
         *
         * @param index Internal route alternative index of selected route
         */
        void onRouteSelected(int index);
    }

}
