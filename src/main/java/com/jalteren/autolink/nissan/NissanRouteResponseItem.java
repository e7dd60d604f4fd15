/*
 * Holds one route in the form sent in headunit responses, built from an SDK Route or a
 * composite-tile metadata route. Each constructor starts an empty incident list, which callers
 * fill with addIncident, as NissanRouteResponse does. Points stay null until the package-private
 * setPoints is called.
 */
package com.jalteren.autolink.nissan;

import com.jalteren.sdk.model.CompositeTileMetadata;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents a single route item.
 */
final class NissanRouteResponseItem {

	private String id;
	private int travelTimeMinutes;
	private double distance;
	private String summary;
	private List<GeoPoint> points;
	private List<NissanIncidentResponseItem> incidents;
	
	public NissanRouteResponseItem(Route r) {
		
		// String.valueOf turns the SDK route id into text, so both constructors produce a String
		// id.
		this.id = String.valueOf(r.getId());
		this.travelTimeMinutes = r.getTravelTimeMinutes();
		this.distance = r.getTotalDistance();
		// Takes the text of the SDK summary object, or null when the route has no summary.
		this.summary = 
				r.getSummary() == null ? null : r.getSummary().getText();
		this.incidents = new LinkedList<NissanIncidentResponseItem>();
	}
	
	public NissanRouteResponseItem(CompositeTileMetadata.Route r) {
		
		this.id = r.getId();
		// The composite route's travel time is copied into travelTimeMinutes with no unit
		// conversion.
		this.travelTimeMinutes = r.getTravelTime();
		this.distance = r.getTotalDistance();
		this.summary = 
				r.getSummary() == null ? null : r.getSummary();
		this.incidents = new LinkedList<NissanIncidentResponseItem>();
	}
	
	public final String getId() {
		
		return id;
	}
	
	public final int getTravelTimeMinutes() {
		
		return travelTimeMinutes;
	}
	
	public final String getSummary() {
		
		return summary;
	}
	
	public final double getDistance() {
		
		return distance;
	}
	
	public final List<GeoPoint> getPoints() {
		
		return points;
	}
	
	final void setPoints(List<GeoPoint> points) {
		
		this.points = points;
	}
	
	public final void addIncident(NissanIncidentResponseItem item) {
		
		this.incidents.add(item);
	}
	
	public final List<NissanIncidentResponseItem> getIncidents() {
		
		return this.incidents;
	}

}
