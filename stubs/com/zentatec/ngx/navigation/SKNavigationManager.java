// Stand-in for the Zentatec map engine's SKNavigationManager (the engine is not to be had). It walks the current
// route of SKRouteManager along the positions SKPositionerManager is fed: advice points are the route points where
// the heading turns by SKRouteManager.TURN_ANGLE or more, and the destination. Each position gives the listener the
// distance along the route to the next advice point; a new advice point gives an English instruction; coming within
// DESTINATION_RADIUS of the destination reports it reached. No voice engine: the app speaks the instruction itself.
// The map view it is given follows the positions when its settings say so.
package com.zentatec.ngx.navigation;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKMapSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.util.Constants;
import com.zentatec.ngx.util.SKUtils;

import java.util.List;

public class SKNavigationManager {

    /**
     * Distance from the destination, in meters, at which it counts as reached.
     */
    public static final double DESTINATION_RADIUS = 25;

    public static SKNavigationManager instance;

    public SKNavigationListener navigationListener;
    public SKMapSurfaceView mapView;
    public SKNavigationSettings settings = new SKNavigationSettings();
    public boolean navigating;
    /**
     * Route being walked, the route segment reached on it and the route point of the current advice.
     */
    public int routeId;
    public int segment;
    public int adviceIndex;
    public boolean destinationReached;

    public static synchronized SKNavigationManager getInstance() {
        if (instance == null) {
            instance = new SKNavigationManager();
        }
        return instance;
    }

    public void setNavigationListener(SKNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setMapView(SKMapSurfaceView mapView) {
        this.mapView = mapView;
    }

    /**
     * Starts walking the current route from its beginning, with the last known position if there is one.
     */
    public void startNavigation(SKNavigationSettings settings) {
        this.settings = settings;
        navigating = true;
        routeId = 0;
        SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition(true);
        if (position != null) {
            onNewPosition(position);
        }
    }

    public void stopNavigation() {
        navigating = false;
    }

    /**
     * For example 850 gives "850 m", 1500 gives "1.5 km", and in miles/feet 100 gives "328 ft".
     */
    public String formatDistance(int meters) {
        switch (settings.distanceUnit) {
            case DISTANCE_UNIT_MILES_FEET:
                double feet = meters * 3.28084;
                return feet < 1000 ? String.format(Constants.INTEGER_STRING_PRINT_PATTERN, Math.round(feet), "ft")
                        : String.format("%.1f %s", meters / 1609.344, "mi");
            case DISTANCE_UNIT_MILES_YARDS:
                double yards = meters * 1.09361;
                return yards < 1000 ? String.format(Constants.INTEGER_STRING_PRINT_PATTERN, Math.round(yards), "yd")
                        : String.format("%.1f %s", meters / 1609.344, "mi");
            default:
                return meters < 1000 ? String.format(Constants.INTEGER_STRING_PRINT_PATTERN, meters, "m")
                        : String.format("%.1f %s", meters / 1000.0, "km");
        }
    }

    /**
     * Called by SKPositionerManager for every reported position.
     */
    public void onNewPosition(SKPosition position) {
        SKRouteManager routeManager = SKRouteManager.getInstance();
        List<SKCoordinate> route = navigating ? routeManager.getCoordinatesForRouteByUniqueId(routeManager.currentRouteId) : null;
        if (route != null && routeId != routeManager.currentRouteId) {
            routeId = routeManager.currentRouteId;
            segment = 0;
            adviceIndex = -1;
            destinationReached = false;
        }
        if (route != null && !destinationReached) {
            walk(route, position.getCoordinate());
        }
        if (mapView != null) {
            SKMapSettings mapSettings = mapView.getMapSettings();
            if (mapSettings.followPositions) {
                mapView.center = position.getCoordinate();
            }
            if (route != null && route.size() > 1 && mapSettings.headingMode == SKMapSettings.SKHeadingMode.ROUTE) {
                mapView.setRotation((float) SKUtils.bearing(route.get(segment), route.get(segment + 1)));
            }
        }
    }

    private void walk(List<SKCoordinate> route, SKCoordinate position) {
        int last = route.size() - 1;
        // meters from the position's foot on the route to the end of its segment
        double rest = SKUtils.distanceBetween(position, route.get(0));
        if (last > 0) {
            double bestDistance = Double.MAX_VALUE;
            double bestFraction = 0;
            for (int i = segment; i < last; i++) {
                double[] foot = project(position, route.get(i), route.get(i + 1));
                if (foot[1] < bestDistance) {
                    bestDistance = foot[1];
                    bestFraction = foot[0];
                    segment = i;
                }
            }
            rest = (1 - bestFraction) * SKUtils.distanceBetween(route.get(segment), route.get(segment + 1));
        }
        int next = last;
        for (int j = segment + 1; j < last; j++) {
            if (Math.abs(SKUtils.turnAngle(route.get(j - 1), route.get(j), route.get(j + 1))) >= SKRouteManager.TURN_ANGLE) {
                next = j;
                break;
            }
        }
        double toAdvice = rest;
        for (int k = segment + 1; k < next; k++) {
            toAdvice += SKUtils.distanceBetween(route.get(k), route.get(k + 1));
        }
        if (next == last && SKUtils.distanceBetween(position, route.get(last)) <= DESTINATION_RADIUS) {
            destinationReached = true;
            if (navigationListener != null) {
                navigationListener.onDestinationReached();
            }
            return;
        }
        if (next != adviceIndex) {
            adviceIndex = next;
            if (navigationListener != null) {
                navigationListener.onSignalNewAdviceWithInstruction("In " + formatDistance((int) toAdvice) + ", " + adviceText(route, next));
            }
        }
        if (navigationListener != null) {
            navigationListener.onUpdateNavigationState(new SKNavigationState((int) toAdvice, next == last, ""));
        }
    }

    private static String adviceText(List<SKCoordinate> route, int index) {
        if (index == route.size() - 1) {
            return "you reach your destination";
        }
        double angle = SKUtils.turnAngle(route.get(index - 1), route.get(index), route.get(index + 1));
        String side = angle > 0 ? "right" : "left";
        if (Math.abs(angle) >= 150) {
            return "make a U-turn";
        }
        return (Math.abs(angle) >= 60 ? "turn " : "keep ") + side;
    }

    /**
     * Foot of the position on the segment from a to b, on a local flat projection: the fraction of the segment
     * (0 to 1) and the squared distance to it in degrees, for comparing segments.
     */
    private static double[] project(SKCoordinate position, SKCoordinate a, SKCoordinate b) {
        double scale = Math.cos(Math.toRadians(a.getLatitude()));
        double bx = (b.getLongitude() - a.getLongitude()) * scale;
        double by = b.getLatitude() - a.getLatitude();
        double px = (position.getLongitude() - a.getLongitude()) * scale;
        double py = position.getLatitude() - a.getLatitude();
        double length = bx * bx + by * by;
        double fraction = length == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / length));
        double dx = px - fraction * bx;
        double dy = py - fraction * by;
        return new double[]{fraction, dx * dx + dy * dy};
    }
}
