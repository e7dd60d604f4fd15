/*
 * Computes one route's incidents off the UI thread. run builds a RouteTracker for the route and
 * asks it for incidents keyed by their distance from the origin. It then posts them, with the
 * route's total distance, to the UI thread as an IncidentsPostTask. index is the route's slot in
 * detailsView.incidentsPerRoute and its tag number in the route pager.
 */
package com.jalteren.android.app.ui.view;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.RouteTracker;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.util.CompatUtils;

import androidx.collection.SimpleArrayMap;

public class RouteIncidentsLoader implements Runnable {
    public final RouteDetailsView detailsView;
    public final JalterenRoute route;
    public final int index;
    public RouteIncidentsLoader(RouteDetailsView routeDetailsView, JalterenRoute route, int index) {
        this.detailsView = routeDetailsView;
        this.route = route;
        this.index = index;
    }

    @Override
    public void run() {
        final RouteTracker tracker = new RouteTracker(300);
        tracker.setRoute(route);

        final SimpleArrayMap<Incident, Double> incidents = tracker.getIncidentsWithDistanceFromOrigin();
        // When there is no incident map, nothing is posted, so the route's slot keeps the empty
        // list that loadIncidents set.
        if (incidents == null) {
            return;
        }

        final Integer distance = tracker.getTotalRouteDistance();
        CompatUtils.postOnUI(new IncidentsPostTask(this, incidents, distance));
    }

}
