/*
 * Carries one route's loaded incidents to the UI thread. RouteIncidentsLoader builds it in the
 * background and posts it. run stores the incidents in the loader's RouteDetailsView, shows them
 * on that route's page, and refreshes the incident pager when that route is the selected page.
 */
package com.jalteren.android.app.ui.view;

import androidx.collection.SimpleArrayMap;

public class IncidentsPostTask implements Runnable {
    public final RouteIncidentsLoader loader;
    public final SimpleArrayMap incidents;
    /**
     * RouteIncidentsLoader fills this with the tracker's total route distance, and run passes it
     * on unchanged as the second argument of showIncidents.
     */
    public final Integer routeIndex;

    public IncidentsPostTask(RouteIncidentsLoader loader, SimpleArrayMap incidents, Integer routeIndex) {
        this.loader = loader;
        this.incidents = incidents;
        this.routeIndex = routeIndex;
    }

    @Override
    public void run() {
        // When the route's page is not attached to the pager, the result is dropped, so the slot
        // keeps the empty list that loadIncidents put there.
        final PlaceDetailsRouteInfoView routeInfoView = loader.detailsView.findRouteInfoView(loader.index);
        if (routeInfoView == null) {
            return;
        }
        loader.detailsView.storeIncidents(incidents, loader.index);
        routeInfoView.showIncidents(loader.detailsView.incidentsPerRoute[loader.index], routeIndex);

        if (loader.detailsView.getSelectedRouteIndex() == loader.index) {
            loader.detailsView.onPageSelected(loader.index);
        }
    }
}
