package com.jalteren.lib.drivetimewarnings;

import com.google.android.maps.GeoPoint;

/**
 * Represents a point in the map which should be monitored
 * based on user settings.
 */
public class MonitoredPoint {
	
	/**
	 * The point geometry to be monitored
	 */
	private GeoPoint location;
	
	/**
	 * The time interval (in seconds) between the user current
	 * location and the monitored point when a notification
	 * should be sent
	 */
	private double notificationTimeInterval;
	
	
	/**
	 * Constructor being a point with the specific location and a preferred notification time interval
	 * @param location the location of the monitored point
	 * @param notificationTimeInterval the preferred notification time interval (how much ahead the
	 * notification should be sent)
	 */
	public MonitoredPoint(GeoPoint location, double notificationTimeInterval){
		// Stored as given, with no check. The incident data source only passes 600 or 180 here.
		this.location = location;
		this.notificationTimeInterval = notificationTimeInterval;
	}

	/**
	 * Get the point geometry to be monitored.
	 * @return the point geometry to be monitored.
	 */
	public GeoPoint getLocation() {
		return location;
	}

	/**
	 * Get the time interval (in seconds) between the user current
	 * location and the monitored point when a notification
	 * should be sent.
	 * @return the time interval (in seconds) between the user current
	 * location and the monitored point when a notification
	 * should be sent.
	 */
	public double getNotificationTimeInterval() {
		// For example, 600 means notify when the user is about ten minutes from the point.
		return notificationTimeInterval;
	}
	
	
}
