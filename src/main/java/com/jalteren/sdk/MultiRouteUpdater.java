/*
 * Refreshes several routes at once: start issues one updated-route request per route, using the
 * alert's options and current location, with better-route replacement turned off. Each callback
 * stores its updated route under the route's id and decrements pendingCount under the instance
 * lock. The last callback hands the alert either the full updated list in the original order or an
 * error. cancel cancels every request that start created.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.UpdatedRouteResults;

import java.util.ArrayList;
import java.util.List;

public class MultiRouteUpdater implements ICancellable {
    public final List routes;
    public final List<ICancellable> requests;
    public final androidx.collection.SimpleArrayMap<String, Route> updatedRoutes;
    public Error error;
    /**
     * Starts at the number of routes; reaching zero marks the final callback.
     */
    public int pendingCount;
    public final RouteAlert alert;


    public MultiRouteUpdater(RouteAlert alert, List routes) {
        this.alert = alert;
        this.routes = routes;
        this.requests = new ArrayList<ICancellable>(this.routes.size());
        this.pendingCount = this.routes.size();
        this.updatedRoutes = new androidx.collection.SimpleArrayMap<String, Route>();
    }

    /**
     * Start all route update requests.
     * @return a future object used to cancel pending operation.
     */
    public ICancellable start() {
        for (int i = 0; i < this.routes.size(); i++) {
            Route oldRoute = (Route) this.routes.get(i);
            RouteManager.UpdatedRouteOptions options = new RouteManager.UpdatedRouteOptions(oldRoute,
                    this.alert.requestOptions);
            options.setReturnBetterRoute(false);

            options.setCurrentLocation(GeoPoint.fromLocation(this.alert.currentLocation));

            this.requests.add(this.alert.routeManager.getUpdatedRouteInfo(options,
                    new RouteManager.IUpdatedRouteListener() {
                        @Override
                        public void onResult(UpdatedRouteResults result) {
                            Route route = result.getUpdatedRoute();

                            if (route != null) {
                                synchronized (MultiRouteUpdater.this) {
                                    updatedRoutes.put(route.getId(), route);
                                }
                            }
                            onRequestDone();
                        }

                        @Override
                        public void onError(Error lastError) {
                            // Overwrites any earlier error, so the error reported is the last one
                            // received.
                            error = lastError;
                            onRequestDone();
                        }
                    }));
        }

        return this;
    }

    @Override
    public void cancel() {
        for (ICancellable request : this.requests) {
            request.cancel();
        }
    }

    public synchronized void onRequestDone() {
        pendingCount--;
        if (pendingCount == 0) {
            // Results are looked up by each original route's id, so an updated route only counts
            // when it carries the same id as the route it replaces; the loop stops at the first
            // miss.
            List<Route> result = new ArrayList<Route>(routes.size());
            for (int i = 0; i < routes.size(); i++) {
                if (updatedRoutes.containsKey(((Route) routes.get(i)).getId())) {
                    result.add(updatedRoutes.get(((Route) routes.get(i)).getId()));
                } else {
                    break;
                }
            }

            // Only a complete set is delivered. For example, with three routes and two updates,
            // the two are dropped and the stored error is reported, or a generic one if none
            // arrived.
            if (result.size() == routes.size()) {
                alert.handleUpdatedRoutes(result);
            } else if (error != null) {
                alert.handleRouteError(error);
            } else {
                alert.handleRouteError(new Error("Get updated route requests failed but errors were not returned from the server."));
            }
        }
    }
}
