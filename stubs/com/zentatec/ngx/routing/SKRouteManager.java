// Stand-in for the Zentatec map engine's SKRouteManager (the engine, with its map data, is not to be had). A route
// is the points the caller gives (or start, via points and destination); its length is the great-circle distance
// along them and its time comes from the length at AVERAGE_SPEED. The result is reported on the main thread to the
// registered listener, as the engine does.
package com.zentatec.ngx.routing;

import android.os.Handler;
import android.os.Looper;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.navigation.SKAdvisorSettings;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.util.SKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SKRouteManager {

    /**
     * Speed that turns a route length into a travel time, in m/s (50 km/h).
     */
    public static final double AVERAGE_SPEED = 50 / 3.6;

    /**
     * Smallest change of heading, in degrees, that makes a route point a turning point.
     */
    public static final double TURN_ANGLE = 30;

    public static SKRouteManager instance;

    public SKRouteListener routeListener;
    public SKAdvisorSettings advisorSettings;
    public final Map<Integer, List<SKCoordinate>> routes = new HashMap<>();
    /**
     * 0 while there is no current route.
     */
    public int currentRouteId;
    public int lastRouteId;
    public Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized SKRouteManager getInstance() {
        if (instance == null) {
            instance = new SKRouteManager();
        }
        return instance;
    }

    public void setRouteListener(SKRouteListener routeListener) {
        this.routeListener = routeListener;
    }

    public void setAdvisorSettings(SKAdvisorSettings advisorSettings) {
        this.advisorSettings = advisorSettings;
    }

    /**
     * The route follows the given positions.
     */
    public void calculateRouteWithPoints(List<SKPosition> points, SKRouteSettings settings) {
        List<SKCoordinate> coordinates = new ArrayList<>();
        if (points != null) {
            for (SKPosition point : points) {
                coordinates.add(point.getCoordinate());
            }
        }
        addRoute(coordinates, settings);
    }

    /**
     * Without map data the route goes straight from the start through the via points to the destination.
     */
    public void calculateRoute(SKRouteSettings settings) {
        List<SKCoordinate> coordinates = new ArrayList<>();
        if (settings.startCoordinate != null && settings.destinationCoordinate != null) {
            coordinates.add(settings.startCoordinate);
            if (settings.viaPoints != null) {
                for (SKViaPoint viaPoint : settings.viaPoints) {
                    coordinates.add(viaPoint.getPosition());
                }
            }
            coordinates.add(settings.destinationCoordinate);
        }
        addRoute(coordinates, settings);
    }

    private void addRoute(List<SKCoordinate> coordinates, SKRouteSettings settings) {
        if (coordinates.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (routeListener != null) {
                        routeListener.onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode.MISSING_ARGUMENT);
                    }
                }
            });
            return;
        }
        double length = 0;
        for (int i = 1; i < coordinates.size(); i++) {
            length += SKUtils.distanceBetween(coordinates.get(i - 1), coordinates.get(i));
        }
        int routeId = ++lastRouteId;
        routes.put(routeId, coordinates);
        currentRouteId = routeId;
        final SKRouteInfo routeInfo = new SKRouteInfo(routeId, settings.routeMode, length, (int) Math.round(length / AVERAGE_SPEED));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the result is delivered, so the one registered last gets it.
                if (routeListener != null) {
                    routeListener.onRouteCalculationCompleted(routeInfo);
                    routeListener.onAllRoutesCompleted();
                }
            }
        });
    }

    public void clearCurrentRoute() {
        routes.remove(currentRouteId);
        currentRouteId = 0;
    }

    /**
     * Null for an unknown or cleared route.
     */
    public List<SKCoordinate> getCoordinatesForRouteByUniqueId(int routeId) {
        return routes.get(routeId);
    }

    /**
     * Only a route that is still kept can become current.
     */
    public void setCurrentRouteByUniqueId(int routeId) {
        if (routes.containsKey(routeId)) {
            currentRouteId = routeId;
        }
    }

    /**
     * The current route's start, every point where the heading changes by TURN_ANGLE or more, and its end;
     * null without a current route.
     */
    public List<SKCoordinate> getRouteAsGPSTurningPoints() {
        List<SKCoordinate> route = routes.get(currentRouteId);
        if (route == null) {
            return null;
        }
        List<SKCoordinate> turningPoints = new ArrayList<>();
        for (int i = 0; i < route.size(); i++) {
            if (i == 0 || i == route.size() - 1
                    || Math.abs(SKUtils.turnAngle(route.get(i - 1), route.get(i), route.get(i + 1))) >= TURN_ANGLE) {
                turningPoints.add(route.get(i));
            }
        }
        return turningPoints;
    }
}
