package com.jalteren.lib.drivetimewarnings;

import com.jalteren.lib.connectedservices.entities.IncidentObject;

/**
 * Represents an incident in a monitored point where we should provide a 
 * delay alert. 
 */
public class IncidentMonitoredPoint extends MonitoredPoint {
	
	private IncidentObject incident;
	
	/**
	 * Constructor being a point at the incident location and a preferred notification time interval
	 * @param incident the incident whose location is monitored
	 * @param notificationTimeInterval the preferred notification time interval (how much ahead the
	 * notification should be sent)
	 */
	public IncidentMonitoredPoint(IncidentObject incident, double notificationTimeInterval) {
		// incident must be non-null. Its location is read once here and becomes the monitored
		// point's location.
		super(incident.getGeoPointLocation(), notificationTimeInterval);
		this.incident = incident;
	}

	/**
	 * @return the incident
	 */
	public IncidentObject getIncident() {
		return incident;
	}
	
	
}
