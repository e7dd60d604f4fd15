/*
 * Builds the connected-services request that fetches a route for a custom route. A route with no
 * server ID, or one that needs recalculation, is found again from its start, waypoints and end.
 * Any other route is fetched by its stored ID. The API server is picked from the start point's
 * longitude, and both request kinds share the optional departure time and geometry tolerance
 * parameters.
 */
package com.jalteren.lib.route.custom;

import android.location.Location;
import android.util.Log;

import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.core.IBaseInterface;
import com.jalteren.lib.util.Utility;

public class CustomRouteUtils {

    public static CsRequest getRouteRequest(CustomRoute route, long departureTime, int tolerance) {
        CsRequest request;
        // A route ID of -1 means the route has no server route. For example, ID 42 with no
        // recalculation needed gives a RouteGet, while ID -1 always gives a RouteFind.
        if (route.getRouteID() == -1 || route.isRouteRecalculationNeeded()) {
            request = getRouteFindRequest(route, departureTime, tolerance);
        } else {
            request = getRouteGetRequest(route, departureTime, tolerance);
        }

        return request;
    }

    private static CsRequest getRouteFindRequest(CustomRoute route, long departureTime, int tolerance) {

        Log.d("test", "getRouteFindRequest");

        CsRequest request = new CsRequest(CsRequest.Type.RouteFind);
        // Positions are held in microdegrees; for example 52370000 / 1E6 gives 52.37.
        double startLat = route.getStartPoint().getPos().getLatitudeE6() / 1E6;
        double startLon = route.getStartPoint().getPos().getLongitudeE6() / 1E6;
        
        // The device's current location adds bearing and speed to the first waypoint, but only
        // when a fix exists and reports a bearing.
        Location loc = IBaseInterface.BaseServices.getLocationService().getCurrentLocation();

        request.setServerPath(CsDataStore.getInstance()
                .getApiServer(route.getStartPoint().getPos().getLongitudeE6()));

        String paramLat = String.valueOf(startLat);
        String paramLon = String.valueOf(startLon);

        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append(paramLat);
        stringBuilder1.append(',');
        stringBuilder1.append(paramLon);

        if (loc != null && loc.hasBearing()) {
            stringBuilder1.append(',');
            stringBuilder1.append(loc.getBearing());
            stringBuilder1.append(',');
            stringBuilder1.append(loc.getSpeed());
        }

        // Waypoint keys are numbered from 1 in order: start is wp_1, intermediate waypoints
        // follow, and the end takes the next number. With two intermediate waypoints the keys are
        // wp_1, wp_2, wp_3 and wp_4.
        int counter = 1;
        request.setParameter(String.format("wp_%s", String.valueOf(counter++)),
                stringBuilder1.toString());

        for (int i = 0; i < route.getWaypoints().size(); i++) {
            double lat = route.getWaypoints().get(i).getPos().getLatitudeE6() / 1E6;
            double lon = route.getWaypoints().get(i).getPos().getLongitudeE6() / 1E6;

            request.setParameterSeparated(String.format("wp_%s", String.valueOf(counter++)), ',',
                    new double[]{lat, lon});
        }

        request.setParameterSeparated(String.format("wp_%s", String.valueOf(counter++)), ',',
                new double[]{
                        route.getEndPoint().getPos().getLatitudeE6() / 1E6,
                        route.getEndPoint().getPos().getLongitudeE6() / 1E6
                });

        // A value of 0 is sent for maxalternates.
        request.setParameter("maxalternates", "0");

        // A departure time of 0 or less is omitted, so the server picks its own default.
        if (departureTime > 0) {
            String timeString = Utility.getCsTimeFormatFromMs(departureTime);
            request.setParameter("departuretime", timeString);
        }
        // A negative tolerance omits the parameter, while 0 is still sent.
        if (tolerance >= 0) {
            request.setParameter("geometrytolerance", tolerance);
        }
        request.setParameter("routeoutputfields", "s,p,i");
        request.setParameter("usetraffic", true);
        return request;
    }

    private static CsRequest getRouteGetRequest(CustomRoute route, long departureTime, int tolerance) {

        Log.d("test", "getRouteGetRequest");

        // Only the stored route ID identifies the route here, so waypoints and the device location
        // are not sent.
        CsRequest request = new CsRequest(CsRequest.Type.RouteGet);
        request.setServerPath(CsDataStore.getInstance()
                .getApiServer(route.getStartPoint().getPos().getLongitudeE6()));

        request.setParameter("routeid", route.getRouteID());

        if (departureTime > 0) {
            String timeString = Utility.getCsTimeFormatFromMs(departureTime);
            request.setParameter("departuretime", timeString);
        }
        if (tolerance >= 0) {
            request.setParameter("geometrytolerance", tolerance);
        }
        request.setParameter("routeoutputfields", "s,p,i");
        request.setParameter("usetraffic", true);
        return request;
    }
}
