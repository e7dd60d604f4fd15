/*
 * Implements RouteService on top of the SDK RouteManager. Each request method turns its arguments
 * into the manager's option object, sends it, and wraps the answer in an anonymous listener. The
 * static toJalterenRoutes helpers convert route results into JalterenRoute wrappers stamped with a
 * departure time. These are handed to the caller's RouteListener as the first route, then the full
 * list. Travel-time results and all errors are forwarded unchanged. The only state is the manager
 * given to the constructor, and every request returns the manager's cancellation token.
 */
package app.routes.remote;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.RouteManager.IRouteResponseListener;
import com.jalteren.sdk.RouteManager.ITravelTimeResponseListener;
import com.jalteren.sdk.RouteManager.IUpdatedRouteListener;
import com.jalteren.sdk.RouteManager.RequestRouteOptions;
import com.jalteren.sdk.RouteManager.RequestTime;
import com.jalteren.sdk.RouteManager.RouteType;
import com.jalteren.sdk.RouteManager.TravelTimeOptions;
import com.jalteren.sdk.RouteManager.UpdatedRouteOptions;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.RequestRouteResults;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RouteTravelTime;
import com.jalteren.sdk.model.UpdatedRouteResults;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.util.GeoUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Wraps {@link RouteManager} and converts its results to {@link JalterenRoute}s.
 */
public class RemoteRouteService implements RouteService {

    /**
     * All requests go through this manager, and results are converted to JalterenRoutes before they
     * reach a RouteListener.
     */
    public final RouteManager routeManager;

    public RemoteRouteService(RouteManager routeManager) {
        this.routeManager = routeManager;
    }

    /**
     * Varargs entry point: each argument becomes one list element, so the result has one route per
     * argument, all stamped with the same timestamp.
     */
    public static List<JalterenRoute> toJalterenRoutesAt(final long timestamp, final Route... routes) {
        return toJalterenRoutes(Arrays.asList(routes), timestamp);
    }

    /**
     * Wraps each Route in input order and sets the same departure timestamp on every wrapper. A
     * null input gives an immutable empty list rather than null, so callers can test isEmpty
     * without a null check. The Vector is sized to the input count up front.
     */
    public static List<JalterenRoute> toJalterenRoutes(final List<Route> routes, final long timestamp) {
        List<JalterenRoute> jalterenRoutes;
        if (routes != null) {
            jalterenRoutes = new Vector<JalterenRoute>(routes.size());
            for (Route route : routes) {
                JalterenRoute jalterenRoute = new JalterenRoute(route);
                jalterenRoute.withDepartureTime(timestamp);
                jalterenRoutes.add(jalterenRoute);
            }
        } else {
            jalterenRoutes = Collections.emptyList();
        }
        return jalterenRoutes;
    }

    public static List<JalterenRoute> toJalterenRoutesNow(final Route... routes) {
        // The clock is read once, so every route from one call shares the same departure time.
        final long CURRENT_TIMESTAMP = System.currentTimeMillis();
        return toJalterenRoutesAt(CURRENT_TIMESTAMP, routes);
    }

    public static JalterenRoute toJalterenRoute(final Route route) {
        final List<JalterenRoute> routes = toJalterenRoutesNow(route);
        // Exactly one route is passed in, so the first element is the converted wrapper, stamped
        // with the current time.
        return routes.isEmpty() ? null : routes.get(0);
    }

    @Override
    public ICancellable requestRoutes(final LatLng start, final LatLng end,
                                      final Date arrival, final Date departure,
                                      List<GeoPoint> waypoints, int alternates, int avoid, RouteType routeType,
                                      final RouteListener listener) {
        // Start and end are converted from map LatLng values to SDK GeoPoints before the options
        // are built.
        RequestRouteOptions requestOptions =
                new RequestRouteOptions(GeoUtils.latLngToGeoPoint(start), GeoUtils.latLngToGeoPoint(end));
        requestOptions.setWaypoints(waypoints);

        // Speed buckets are always requested. Alternates, avoid flags and route type are passed
        // through unchanged.
        requestOptions.setSpeedBucketsEnabled(true);
        requestOptions.setNumAlternates(alternates);
        requestOptions.setCriteria(avoid);
        requestOptions.setRouteType(routeType);
        requestOptions.setOutputFields(122);
        // Departure wins when both times are given. With neither, no request time is set on the
        // options.
        if (departure != null) {
            requestOptions.setRouteRequestTime(RequestTime.DEPARTURE_TIME, departure);
        } else if (arrival != null) {
            requestOptions.setRouteRequestTime(RequestTime.ARRIVAL_TIME, arrival);
        }
        return routeManager.requestRoutes(requestOptions, new IRouteResponseListener() {
            @Override
            public void onResult(RequestRouteResults requestRouteResults) {
                // Timestamp 0 is stamped here. When the call comes through RouteCache, its
                // delegate overwrites it with the request's creation time via applyTimestamp and
                // markBestRoute.
                List<JalterenRoute> routes = toJalterenRoutes(requestRouteResults.getRoutes(), 0);
                // The first route is reported before the full list, always with the flag false. An
                // empty result yields onRoute(null) followed by an empty list.
                listener.onRoute(routes != null && !routes.isEmpty() ? routes.get(0) : null, false);
                listener.onRoutes(routes);
            }

            @Override
            public void onError(Error error) {
                // Errors pass straight through, and neither onRoute nor onRoutes is called in that
                // case.
                listener.onError(error);
            }
        });
    }

    @Override
    public ICancellable requestUpdatedRoute(Route ref, Date arrival,
                                            final Date departure, final boolean currentLocation,
                                            int alternates, RouteType routeType,
                                            final RouteListener listener) {

        // The reference route seeds the update options.
        UpdatedRouteOptions requestOptions = new UpdatedRouteOptions(ref);

        requestOptions.setSpeedBucketsEnabled(true);
        // A positive alternates count only switches on the better-route option; the count itself
        // is not passed on.
        requestOptions.setReturnBetterRoute(alternates > 0);
        requestOptions.setRouteType(routeType);
        requestOptions.setOutputFields(122);
        if (departure != null) {
            requestOptions.setRouteRequestTime(RequestTime.DEPARTURE_TIME, departure);
        } else if (arrival != null) {
            requestOptions.setRouteRequestTime(RequestTime.ARRIVAL_TIME, arrival);
        }
        // With currentLocation true, the last known location is sent; otherwise the location is
        // explicitly set to null.
        if (currentLocation)
            requestOptions.setCurrentLocation(GeoPoint.fromLocation(LocationSource.getLastLocation(true)));
        else
            requestOptions.setCurrentLocation(null);

        return routeManager.getUpdatedRouteInfo(requestOptions, new IUpdatedRouteListener() {
            @Override
            public void onResult(UpdatedRouteResults updatedRouteResults) {
                // Uses the same conversion, zero timestamp and callback order as requestRoutes.
                List<JalterenRoute> routes = toJalterenRoutes(updatedRouteResults.getRoutes(), 0);
                listener.onRoute(routes != null && !routes.isEmpty() ? routes.get(0) : null, false);
                listener.onRoutes(routes);
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        });
    }

    @Override
    public ICancellable requestTravelTimes(Route route,
                                           Date travelTime, boolean departAt, int numTravelTimes,
                                           long timeIntervalInSec, final ITravelTimeResponseListener listener) {
        TravelTimeOptions options = new TravelTimeOptions(route, numTravelTimes, timeIntervalInSec);
        // departAt decides whether travelTime becomes the departure time or the arrival time on
        // the options.
        if (departAt) {
            options.setDepartureTime(travelTime);
        } else {
            options.setArrivalTime(travelTime);
        }
        // The wrapping listener only forwards the result or error to the caller's listener.
        return routeManager.requestTravelTimes(options, new ITravelTimeResponseListener() {
            @Override
            public void onResult(RouteTravelTime routeTravelTime) {
                listener.onResult(routeTravelTime);
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        });
    }

}
