package com.jalteren.autolink.nissan;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Route;

import java.util.LinkedList;
import java.util.List;

/**
 * Object that specifies the Nissan SAL format for route(s).
 */
final class NissanRouteResponse {
	
	// MEMBERS /////////////
	private List<NissanRouteResponseItem> routes;
	
	// METHODS /////////////
	
	/**
	 * Default constructor.
	 */
	public NissanRouteResponse() {
		
		// LinkedList keeps the routes in input order.
		routes = new LinkedList<NissanRouteResponseItem>();
	}
	
	/**
	 * Creates a new instance using the given parameters.
	 * @param initData The item's initialization data.
	 * @param currentLocation The current location, used for calculating the
	 * straight line distances from the location and the incidents.
	 */
	public NissanRouteResponse(List<Route> initData, GeoPoint currentLocation) {
		
		this();
		
		for (Route route : initData) {
			
			NissanRouteResponseItem routeItem = new NissanRouteResponseItem(route);
			
			// Copy the incidents from the route
			if (route.getIncidents() != null && route.getIncidents().size() > 0) {

				for (Incident incident : route.getIncidents()) {
					
					NissanIncidentResponseItem incidentItem = new NissanIncidentResponseItem(incident);
					// Distance is measured from the current location, not from the route.
					incidentItem.setDistance(incident.getDistance(currentLocation));
					routeItem.addIncident(incidentItem);
				}
			}
			
			// Add the route item to our response items
			this.routes.add(routeItem);
		}
	}
	
	/**
	 * Accessor for the routeItems.
	 * @return The route items.
	 */
	public List<NissanRouteResponseItem> getItems() { 
		
		return routes;
	}
}
