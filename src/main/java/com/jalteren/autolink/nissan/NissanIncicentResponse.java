package com.jalteren.autolink.nissan;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;

import java.util.LinkedList;
import java.util.List;

/**
 * Object that specifies the Nissan SAL format for an array of incident responses.
 */
final class NissanIncicentResponse {
	
	// MEMBERS /////////////
	private List<NissanIncidentResponseItem> incidents;
	
	// METHODS /////////////
	
	/**
	 * Constructor.
	 */
	public NissanIncicentResponse() {
		
		// LinkedList keeps the input order of the incidents.
		this.incidents = new LinkedList<NissanIncidentResponseItem>();
	}
	
	/**
	 * Creates a new instance from the list of incidents.
	 * @param incidents The incidents to use for the response.
	 * @param location The current location used for calculating the straight
	 * line distances from the current location and the incidents.
	 */
	public NissanIncicentResponse(List<Incident> incidents, GeoPoint location) {
		
		this();
		
		for (Incident incident : incidents) {
			
			NissanIncidentResponseItem item = new NissanIncidentResponseItem(incident);
			// Each item gets its straight-line distance from the given location. An empty input
			// list gives an empty response.
			item.setDistance(incident.getDistance(location));
			this.incidents.add(item);
		}
	}
	
	/**
	 * Accessor for the incident items.
	 * @return The incident items.
	 */
	public List<NissanIncidentResponseItem> getIncidentItems() {
		
		// Returns the live list, so additions made by the caller show in the response.
		return incidents;
	}

}
