/*
 * Sits between callers and a RouteService and adds two caches built in the constructor. The memory
 * cache holds route lists and travel times, and its entries expire about one refresh interval
 * after the request. The disk cache holds routes saved by id with no expiry. Request methods build
 * a string key from their parameters and answer from memory when a live entry exists. Otherwise
 * they call the service through a delegate listener that stores the result, stamps each route with
 * the request's creation time and marks the fastest one. Route type and avoid flags come from
 * MapPreferences, and a sign-out event clears both caches.
 */
package app.routes.remote;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.RouteManager.ITravelTimeResponseListener;
import com.jalteren.sdk.RouteManager.RouteType;
import com.jalteren.sdk.cache.CacheManagerBuilder;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.cache.expiration.NeverExpiresExpirationPolicy;
import com.jalteren.sdk.cache.store.BackingStoreFactory;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RouteTravelTime;
import com.jalteren.sdk.ui.util.GeoUtils;

import app.account.SignOutEvent;
import app.model.Listener;
import app.ui.settings.MapPreferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wraps access to route related data functionality, and provides cache.
 */
public class RouteCache {

    /**
     * Supplies the route type and avoid flags used both in requests and in cache keys.
     */
    public final MapPreferences settings;
    public final RouteService routeService;

    /**
     * Short-lived results keyed by routeKey, updatedRouteKey and travelTimeKey, polled for
     * expiration at the refresh interval.
     */
    public final ICacheManager memoryCache;
    /**
     * Routes persisted by route id and grouped under the tags route_tag and routes_tag, so each
     * group can be replaced as a whole.
     */
    public final ICacheManager diskCache;

    /**
     * SystemClock.elapsedRealtime value from the most recent expireIfStale call; starts at 0.
     */
    public long lastClearTime;

    public RouteCache(final Context context,
                      final Listener listener,
                      final MapPreferences settings,
                      final RouteService routeService) {

        this.routeService = routeService;
        this.settings = settings;

        // The poll time is read from the routes configuration once, at construction.
        memoryCache = new CacheManagerBuilder()
                .setExpirationPollTime(getRefreshInterval())
                .build();

        // Entries added here use NeverExpiresExpirationPolicy, so they stay until their tag group
        // is replaced or the cache is cleared.
        diskCache = new CacheManagerBuilder()
                .setExpirationPollTime(-1)
                .setBackingStore(new BackingStoreFactory().getDefault(context, "disk_cache"))
                .build();

        // Registers this instance so the @Subscribe sign-out handler at the end of the class
        // receives events.
        listener.register(this);
    }

    /**
     * Combines route id, time key, location flag and route type ordinal. The alternates count is
     * not part of the key; serveFromCache trims a cached list to the requested count instead.
     */
    public static String updatedRouteKey(final Route route,
                                         final Date arrival,
                                         final Date departure,
                                         final boolean useMyLocation,
                                         final RouteType routeType) {
        return String.format("_updated_route_%s_%s_%s_%s",
                String.valueOf(route.getId()),
                timeKey(arrival, departure),
                String.valueOf(useMyLocation),
                String.valueOf(routeType.ordinal()));
    }

    /**
     * Folds the hash codes of valid waypoints in order, skipping invalid ones; a null or empty
     * list gives 1. Each step is result += result * 31 + hash, so one waypoint with hash h gives 1
     * + 31 + h = 32 + h. Order matters, and int overflow wraps.
     */
    public static String waypointsKey(List<GeoPoint> waypoints) {
        int m = 31, result = 1;
        if (waypoints != null && waypoints.size() > 0) {
            for (GeoPoint w : waypoints) {
                if (GeoPoint.isValid(w)) {
                    result += result * m + w.hashCode();
                }
            }
        }
        return String.valueOf(result);
    }

    /**
     * Departure takes precedence over arrival, as in the requests, and the d- and a- prefixes keep
     * the two kinds apart. Date.toString has one-second resolution, so times within the same
     * second share a key.
     */
    public static String timeKey(final Date arrival, final Date departure) {
        final String timeKey;
        if (departure != null) {
            timeKey = "d-" + departure.toString();
        }
        else if (arrival != null) {
            timeKey = "a-" + arrival.toString();
        }
        else {
            timeKey = "";
        }
        return timeKey;
    }

    /**
     * Coordinates are rounded to five decimal places, so points that differ only beyond that share
     * a key. A null point gives an empty part.
     */
    public static String pointKey(GeoPoint geoPoint) {
        return geoPoint == null ? "" :
                String.format("%.5f|%.5f", geoPoint.getLatitude(), geoPoint.getLongitude());
    }

    /**
     * Alternates are left out, so requests that differ only in alternate count share one entry.
     */
    public static String routeKey(final GeoPoint start,
                                  final GeoPoint end,
                                  final Date arrival,
                                  final Date departure,
                                  final List<GeoPoint> waypoints,
                                  final int avoid,
                                  final RouteType routeType) {
        final String startKey = pointKey(start);
        final String endKey = pointKey(end);
        final String timeKey = timeKey(arrival, departure);
        final String avoidKey = String.valueOf(avoid);
        final String routeTypeKey = String.valueOf(routeType.ordinal());
        return String.format("_route_%s_%s_%s_%s_%s_%s", startKey, endKey, timeKey, waypointsKey(waypoints), avoidKey, routeTypeKey);
    }

    /**
     * Times are written as epoch milliseconds, and an absent time is formatted as the text null.
     */
    public static String travelTimeKey(final Route route,
                                       final Date arrival,
                                       final Date departure,
                                       final int numIterations,
                                       final long interval) {
        return String.format("_travel_time_%s_%s_%s_%s_%s",
                route.getId(),
                arrival != null ? String.valueOf(arrival.getTime()) : null,
                departure != null ? String.valueOf(departure.getTime()) : null,
                String.valueOf(numIterations),
                String.valueOf(interval));
    }

    /**
     * Removes every route_tag entry before adding, so this group holds at most one route. A null
     * route only clears the group and returns null. The route is stored under its own id, which
     * getCachedRoute accepts as a key.
     */
    public String cacheRoute(final JalterenRoute route) {
        diskCache.removeByTag("route_tag");
        if (route == null) return null;
        diskCache.add(route.getId(), route.getRoute(), "route_tag", new NeverExpiresExpirationPolicy());
        return route.getId();
    }

    /**
     * Replaces the whole routes_tag group and returns the ids in list order, ready for
     * getCachedRoutes. Null clears the group and returns null; an empty list returns an empty
     * array.
     */
    public String[] cacheRoutes(final List<JalterenRoute> routes) {
        diskCache.removeByTag("routes_tag");
        if (routes == null) return null;
        String[] ids = new String[routes.size()];
        for (int i = 0; i < routes.size(); ++i) {
            diskCache.add(routes.get(i).getId(), routes.get(i).getRoute(), "routes_tag", new NeverExpiresExpirationPolicy());
            ids[i] = routes.get(i).getId();
        }
        return ids;
    }

    /**
     * Provides travel times for the route at the specified time.
     *
     * @param route              route need to know the travel time.
     * @param travelTime         absolute time for the specified parameter (depart or arrive).
     * @param departAt           {@code true} if travel time should calculate at what time to leave,
     *                           otherwise {@code false} if it is suppose to tell when arrive should.
     * @param numTravelTimes     number of travel times to request.
     * @param timeIntervalInSecs time period between travel times.
     * @param listener           listener to provide the travel time.
     * @return a token that may be used for cancelling the request.
     */
    public ICancellable getTravelTime(final Route route,
                                      final Date travelTime, final boolean departAt, final int numTravelTimes,
                                      final long timeIntervalInSecs, final ITravelTimeResponseListener listener) {
        // The time goes into the departure slot of the key when departAt is true, and into the
        // arrival slot otherwise.
        final String storeKey;
        if (departAt) {
            storeKey = travelTimeKey(route, null, travelTime, numTravelTimes, timeIntervalInSecs);
        } else {
            storeKey = travelTimeKey(route, travelTime, null, numTravelTimes, timeIntervalInSecs);
        }
        final RouteTravelTime value = (RouteTravelTime) memoryCache.get(storeKey);

        // A cache hit calls the listener synchronously, before this method returns.
        if (value != null) {
            listener.onResult(value);
        }
        else {
            return routeService.requestTravelTimes(route, travelTime, departAt, numTravelTimes, timeIntervalInSecs, new ITravelTimeResponseListener() {
                // Captured when the request is made, so expiry counts from the request rather than
                // from the answer.
                private final long createdAt = System.currentTimeMillis();
                @Override
                public void onResult(RouteTravelTime result) {
                    // Only successful results are cached. Errors leave the cache unchanged.
                    memoryCache.add(storeKey, result, new AbsoluteTimeExpirationPolicy(new Date(createdAt + getExpirationDelay())));
                    listener.onResult(result);
                }
                @Override
                public void onError(Error error) {
                    listener.onError(error);
                }
            });
        }
        return null;
    }

    /**
     * One second less than the refresh interval. With a 60000 ms interval, entries expire 59000 ms
     * after the request.
     */
    public final long getExpirationDelay() {
        return getRefreshInterval() - 1000;
    }

    public long getRefreshInterval() {
        return JalterenCore.getConfiguration().getRoutesConfig().getRefreshInterval();
    }

    /**
     * lastClearTime is updated on every call, so a clear happens only when a full interval has
     * passed since the previous call. Example with a 60 s interval and calls at 100 s, 140 s and
     * 190 s since boot: the first clears (100 - 0), the others do not (gaps of 40 s and 50 s).
     */
    public final void expireIfStale() {
        if (SystemClock.elapsedRealtime() - lastClearTime >= getRefreshInterval()) {
            memoryCache.clear();
        }
        lastClearTime = SystemClock.elapsedRealtime();
    }

    public void clearCaches() {
        memoryCache.clear();
        diskCache.clear();
    }

    /**
     * Sets the departure time in place and returns the same object; null passes through.
     */
    public final JalterenRoute applyTimestamp(JalterenRoute route, long timestamp) {
        if (route == null) return route;
        route.withDepartureTime(timestamp);
        return route;
    }

    /**
     * Stamps every route, then finds the smallest travel time in minutes. On a tie the first route
     * wins, because the comparison is strict. Every other route gets the fastest route's id as its
     * label and the fastest duration as its rank. Example: for 25, 20 and 20 minutes, the second
     * route is fastest, and the first and third get its id and rank 20. The list is modified in
     * place and returned.
     */
    public final List<JalterenRoute> markBestRoute(List<JalterenRoute> routes, long timestamp) {
        int size = routes != null ? routes.size() : 0;
        //Compare new routes and find the fastest one
        if (size > 0) {
            int duration = Integer.MAX_VALUE;
            String best = null;
            for (JalterenRoute route : routes) {
                applyTimestamp(route, timestamp);
                int time = route.getTravelTimeMinutes();
                if (time < duration) {
                    duration = time;
                    best = route.getId();
                }
            }
            //Mark alternate routes with time if not fastest
            for (JalterenRoute route : routes) {
                if (!route.getId().equals(best)) {
                    route.withLabel(best);
                    route.withRank(duration);
                }
            }
        }
        return routes;
    }

    /**
     * Sends no times and no waypoints; route type and avoid flags still come from settings.
     */
    public ICancellable getRoutes(final LatLng start, final LatLng end, final int alternates,
                           final RouteListener listener) {
        return requestRoutesByDate(start, end, null, null, null, alternates, listener);
    }

    public final ICancellable requestRoutesCached(final LatLng start, final LatLng end,
                                   final String key, final Date arrival, final Date departure,
                                   final List<GeoPoint> waypoints, final int alternates, final int avoid,
                                   final RouteType routeType, final RouteListener listener) {

        // An empty or null key turns off both reading from and writing to the memory cache.
        final boolean useCache = !TextUtils.isEmpty(key);
        // On a hit the callbacks have already run, and null is returned because no request was
        // made.
        if (useCache && serveFromCache(key, alternates, listener)) return null;

        RouteListener delegate = new RouteListener() {
            // Captured when the request is sent; it stamps the returned routes and anchors their
            // cache expiry.
            private final long createdAt = System.currentTimeMillis();

            @Override
            public void onRoute(JalterenRoute match, boolean trafficAdjusted) {
                listener.onRoute(applyTimestamp(match, createdAt), trafficAdjusted);
            }

            @Override
            public void onRoutes(List<JalterenRoute> routes) {
                if (useCache) {
                    // The full returned list is cached, so later hits can be trimmed to fewer
                    // alternates.
                    memoryCache.add(key, routes, new AbsoluteTimeExpirationPolicy(new Date(createdAt + getExpirationDelay())));
                }
                listener.onRoutes(markBestRoute(routes, createdAt));
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        };

        return routeService.requestRoutes(start, end, arrival, departure, waypoints, alternates, avoid, routeType, delegate);
    }

    public ICancellable requestRoutesByDate(final LatLng start, final LatLng end,
                                            final Date arrival, final Date departure,
                                            List<GeoPoint> waypoints, final int alternates,
                                            final RouteListener listener) {
        // The key uses the same settings values that go into the request, so a change in settings
        // leads to a different key.
        final RouteType routeType = settings.getRouteType();
        final int avoid = settings.getNavigationAvoidFlags();
        final String key = routeKey(GeoUtils.latLngToGeoPoint(start), GeoUtils.latLngToGeoPoint(end), arrival, departure, waypoints, avoid, routeType);
        return requestRoutesCached(start, end, key, arrival, departure, waypoints, alternates, avoid, routeType, listener);
    }

    public ICancellable getRoutesToLocation(final LatLng start,
                                  final Location destination,
                                  final int alternates,
                                  final RouteListener listener) {
        return getRoutesToLocationByDate(start, destination, null, null, alternates, listener);
    }

    public ICancellable getRoutesToLocationDefault(final LatLng start,
                                           final Location destination,
                                           final RouteListener listener) {
        // Asks for one alternate by default.
        return getRoutesToLocation(start, destination, 1, listener);
    }

    public ICancellable getRoutesToLocationByDate(final LatLng start,
                                                   final Location destination,
                                                   final Date arrival,
                                                   final Date departure,
                                                   final int alternates,
                                                   final RouteListener listener) {
        return getRoutesToLocationFull(start, destination, arrival, departure, null, alternates, listener);
    }

    public ICancellable getRoutesToLocationFull(final LatLng start,
                                          final Location destination,
                                          final Date arrival,
                                          final Date departure,
                                          List<GeoPoint> waypoints,
                                          final int alternates,
                                          final RouteListener listener) {

        final RouteType routeType = settings.getRouteType();
        final int avoid = settings.getNavigationAvoidFlags();
        // The destination GeoPoint goes into the key directly and is converted to LatLng only for
        // the request.
        final String key = routeKey(GeoUtils.latLngToGeoPoint(start), destination.getGeoPoint(), arrival, departure, waypoints, avoid, routeType);
        return requestRoutesCached(start, GeoUtils.geoPointToLatLng(destination.getGeoPoint()), key,
                                    arrival, departure, waypoints, alternates, avoid, routeType, listener);
    }

    /**
     * Runs expireIfStale first. On a non-empty list it delivers at most alternates + 1 routes: the
     * first to onRoute with the flag false, then the trimmed list to onRoutes. Example: with
     * alternates 1 and three cached routes, two are delivered. A miss or an empty list returns
     * false, so the caller goes to the service.
     */
    public final boolean serveFromCache(String key, int alternates, final RouteListener listener) {
        expireIfStale();
        List<JalterenRoute> routes = (List<JalterenRoute>) memoryCache.get(key);
        if (routes != null && routes.size() > 0) {
            if (routes.size() > alternates + 1) {
                routes = routes.subList(0, alternates + 1);
            }
            listener.onRoute(routes.get(0), false);
            listener.onRoutes(routes);
            return true;
        }
        return false;
    }

    /**
     * Reads a Route saved by cacheRoute or cacheRoutes and wraps it without setting a departure
     * time. A null key or a miss gives null.
     */
    public JalterenRoute getCachedRoute(final String key) {
        if (key == null) return null;
        Route route = (Route) diskCache.get(key);
        JalterenRoute jalterenRoute = null;
        if (route != null) {
            //Called only for its side effect on the route
            route.getPoints();
            jalterenRoute = new JalterenRoute(route);
        }
        return jalterenRoute;
    }


    /**
     * Missing entries are skipped, so the result can be shorter than keys and its indexes may not
     * match them. A null array gives null.
     */
    public List<JalterenRoute> getCachedRoutes(final String[] keys) {
        if (keys == null) return null;
        List<JalterenRoute> routes = new ArrayList<>();
        for (int i = 0; i < keys.length; ++i) {
            JalterenRoute route = getCachedRoute(keys[i]);
            if (route != null) routes.add(route);
        }
        return routes;
    }

    public final ICancellable requestUpdatedRouteCached(final Route route,
        final String key, final Date arrival, final Date departure,
        final boolean useMyLocation, final int alternates, final RouteType routeType, final RouteListener listener) {

        // Follows the same cache-then-delegate flow as requestRoutesCached, but for updated
        // routes.
        final boolean useCache = !TextUtils.isEmpty(key);
        if (useCache && serveFromCache(key, alternates, listener)) return null;

        RouteListener delegate = new RouteListener() {
            private final long createdAt = System.currentTimeMillis();

            @Override
            public void onRoute(JalterenRoute match, boolean isBest) {
                listener.onRoute(applyTimestamp(match, createdAt), isBest);
            }

            @Override
            public void onRoutes(List<JalterenRoute> routes) {
                if (useCache)
                    memoryCache.add(key, routes, new AbsoluteTimeExpirationPolicy(new Date(createdAt + getExpirationDelay())));
                listener.onRoutes(markBestRoute(routes, createdAt));
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        };

        // The delegate caches, stamps and marks the results before they reach the caller.
        return routeService.requestUpdatedRoute(route, arrival, departure,
                useMyLocation, alternates, routeType,
                delegate);

    }

    public ICancellable getUpdatedRoute(final Route route,
                                         final Date arrival,
                                         final Date departure,
                                         final boolean useMyLocation,
                                         final int alternates,
                                         final RouteListener listener) {

        final RouteType routeType = settings.getRouteType();
        // Avoid flags take part in neither this key nor this request.
        final String key = updatedRouteKey(route, arrival, departure, useMyLocation, routeType);
        return requestUpdatedRouteCached(route, key, arrival, departure,
                useMyLocation, alternates, routeType,
                listener);
    }



    /**
     * Sign-out drops both caches, including routes saved by id on disk.
     */
    @Subscribe
    public void onUserSignOut(SignOutEvent event) {
        clearCaches();
    }

}
