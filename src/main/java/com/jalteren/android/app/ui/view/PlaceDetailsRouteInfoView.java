package com.jalteren.android.app.ui.view;

import android.content.Context;

import com.jalteren.sdk.model.Incident;

import app.model.Listener;

import java.util.List;

/**
 * A route page of the place details: the route summary whose bar also marks the incidents on the
 * route when the layout's bar is a {@link RouteBarWithIncidents}.
 */
public class PlaceDetailsRouteInfoView extends RouteInfoView {
    public Listener bus;

    public PlaceDetailsRouteInfoView(Context context) {
        super(context, null);
    }

    /**
     * Marks the incidents along the route; totalDistance is the route length they are placed on.
     */
    public void showIncidents(List<Incident> incidents, int totalDistance) {
        if (rastaBar instanceof RouteBarWithIncidents) {
            ((RouteBarWithIncidents) rastaBar).setIncidents(incidents, totalDistance);
        }
    }

    /**
     * Highlights the selected incident; null clears nothing and is ignored.
     */
    public void addIncident(Incident incident) {
        if (incident != null && rastaBar instanceof RouteBarWithIncidents) {
            ((RouteBarWithIncidents) rastaBar).selectIncident(incident);
        }
    }
}
