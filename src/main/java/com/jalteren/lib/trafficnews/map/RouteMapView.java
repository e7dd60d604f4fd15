/*
 * Adds route display on top of OverlayMapView: a RouteTileOverlay draws the given routes with one
 * active, plus an optional destination marker. The route overlay is created in initIfNeeded, so
 * setting a non-empty route list, setActiveRoute, setReachedDestination, isReachedDestination and
 * enableRoute need init first. When the overlay reports computed route bounds, this view forwards
 * them to the listener set with setOnRouteBoundsReadyListener. The same bounds drive zoomToRoutes
 * and getRoutesCenter once the route is ready.
 */
package com.jalteren.lib.trafficnews.map;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.lib.R;
import com.jalteren.lib.route.IOnRouteBoundsListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.RouteTileOverlay;

import java.util.ArrayList;

public class RouteMapView extends OverlayMapView implements IOnRouteBoundsListener {
    private RouteTileOverlay routeOverlay;
    private IOnRouteBoundsListener onRouteReadyCallback = null;
    private Marker destinationPoint = null;
    /**
     * Anchor as fractions of the icon: centered horizontally and 88% down, so that point of the
     * icon sits on the destination.
     */
    private PointF defaultAnchorPt = new PointF(0.5f, 0.88f);

    public RouteMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initIfNeeded(IOnGoogleMapReadyListener callback) {
        super.initIfNeeded(callback);
        // Repeated init keeps the same overlay and its current routes.
        if (routeOverlay == null) {
            routeOverlay = new RouteTileOverlay(getContext(), map);
            routeOverlay.setOnRouteBoundsReadyListener(this);
        }
    }

    public void setOnRouteBoundsReadyListener(IOnRouteBoundsListener callback) {
        this.onRouteReadyCallback = callback;
    }

    public void setRoutes(ArrayList<JalterenRoute> routes, int activeRouteIndex) {
        // Null and empty lists are treated alike: the model is cleared and the destination marker
        // removed.
        if (routes != null && !routes.isEmpty()) {
            routeOverlay.setModel(routes, activeRouteIndex);
            routeOverlay.setOnRouteBoundsReadyListener(this);
        } else {
            if (null != routeOverlay) {
                routeOverlay.setModel(null, 0);
            }

            if (destinationPoint != null) {
                destinationPoint.remove();
                destinationPoint = null;
            }
        }
    }

    public void setActiveRoute(int routeIndex) {
        // Negative indices are ignored; the upper bound is left to the overlay.
        if(routeIndex >= 0) {
            routeOverlay.setActiveRoute(routeIndex);
        }
    }

    public void setReachedDestination(boolean isReachedDestination) {
        routeOverlay.setIsReachedDestination(isReachedDestination);
    }

    public boolean isRouteReady() {
        // False before init, since no overlay exists yet.
        return routeOverlay == null ? false : routeOverlay.isRouteReady();
    }

    public void zoomToRoutes(final GoogleMap.CancelableCallback callback) {
        // When no route is ready, nothing animates and the callback is never called.
        if (isRouteReady()) {
            map.stopAnimation();
            // The lock is released in both onFinish and onCancel, so an interrupted animation does
            // not leave updates locked.
            lockAnimationUpdates();
            // 100 is the padding in pixels kept between the route bounds and the map edges.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(routeOverlay.getRouteBounds(), 100), new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {
                    unlockAnimationUpdates();
                    if (callback != null) {
                        callback.onFinish();
                    }
                }

                @Override
                public void onCancel() {
                    unlockAnimationUpdates();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
    }

    public LatLng getRoutesCenter() {
        return !isRouteReady() ? null : routeOverlay.getRouteBounds().getCenter();
    }

    @Override
    public void onRouteBoundsCalculated(LatLngBounds bounds) {
        // Bounds are dropped when no listener is set.
        if (onRouteReadyCallback != null) {
            onRouteReadyCallback.onRouteBoundsCalculated(bounds);
        }
    }

    @Override
    public void release() {
        super.release();
        if (routeOverlay != null) {
            // Clears the routes but keeps the overlay object; the destination marker is not
            // removed here.
            routeOverlay.setModel(null, 0);
        }
    }

    public boolean isReachedDestination() {
        return routeOverlay.isReachedDestination();
    }

    public void setDestinationPoint(LatLng destination) {
        // An existing marker is moved rather than replaced, so at most one destination marker is
        // on the map.
        if (destinationPoint != null) {
            destinationPoint.setPosition(destination);
        } else {
            destinationPoint = getMap().addMarker(getDestMarkerOptions(destination));
        }
    }

    private MarkerOptions getDestMarkerOptions(LatLng point) {
        MarkerOptions markerOpt = new MarkerOptions();
        markerOpt.anchor(defaultAnchorPt.x, defaultAnchorPt.y);
        markerOpt.position(point);
        markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_route_end));
        return markerOpt;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Destination clicks are consumed here, so the base class and marker overlays never see
        // them and the map's default marker behaviour is suppressed.
        if (marker.equals(destinationPoint)) {
            return true;
        }
        return super.onMarkerClick(marker);
    }

    public void enableRoute(boolean enabled) {
        routeOverlay.enable(enabled);
    }
}
