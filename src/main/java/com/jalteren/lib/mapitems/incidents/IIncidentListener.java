/*
 * Callback for an incident found along a route, receiving both the route and the incident.
 */
package com.jalteren.lib.mapitems.incidents;

import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.connectedservices.entities.RouteEntity;

public interface IIncidentListener {
	public void onIncidentAlongRoute(final RouteEntity route, final IncidentObject incident);
}
