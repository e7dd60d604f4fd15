/*
 * A pre-drive push notification payload mapped by Gson: travel and leave-in minutes, destination,
 * route quality and id, optional closure and fuel values, and the trip type and id. The getters
 * turn the route id into a route object and the trip type into a NotificationSource, and the
 * template id can be replaced through its setter.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.push.IPushNotification;

/**
 * Pre-drive notification.
 */
public class PreDriveNotification implements IPushNotification {
	@SerializedName("TravelTimeMinutes")
	public int travelTimeMinutes;

	@SerializedName("LeaveInMinutes")
	public int leaveInMinutes;

	@SerializedName("DestinationName")
	public String destinationName;

	@SerializedName("RouteQuality")
	public int routeQuality;



	@SerializedName("RouteId")
	public String routeId;

	/**
	 * These fields are boxed Integers, so a value missing from the JSON stays null rather than 0.
	 */
	@SerializedName("Closure")
	public Integer closure;

	@SerializedName("fuelAlert")
	public Integer fuelAlert;

	@SerializedName("fuelLevel")
	public Integer fuelLevel;

	@SerializedName("fuelCapacity")
	public Integer fuelCapacity;

	@SerializedName("tripType")
	public String tripType;

	@SerializedName("tripId")
	public String tripId;

	public String templateId = "PushNotification-PreDriveAlert-Message-Other";

	public String getDestinationName() {
		return destinationName;
	}

	public int getLeaveInMinutes() {
		return leaveInMinutes;
	}

	/**
	 * Returns null when there is no route id, and otherwise wraps the id in a new UpdatedRoute
	 * whose second argument is null.
	 */
	public Route getRoute() {
		if (routeId != null) {
			return new UpdatedRoute(routeId, null);
		}
		else {
			return null;
		}
	}

	public int getRouteQuality() {
		return routeQuality;
	}

	public NotificationSource getSource() {
		// Maps the raw trip type through NotificationSource.fromValue, so an unrecognised type or
		// a null one yields UNKNOWN.
		return NotificationSource.fromValue(tripType);
	}

	public String getSourceId() {
		return tripId;
	}

	public String getTemplateId() {
		return templateId;
	}

	public int getTravelTimeMinutes() {
		return travelTimeMinutes;
	}

	public void setTemplateId(final String templateId){
		this.templateId = templateId;
	}



	public enum NotificationSource {
		SAVED_TRIP("SAVED"),
		SAVED_LOCATION("LOCATION_ALERT"),
		UNKNOWN("UNKNOWN");

		public final String value;

		NotificationSource(final String value) {
			this.value = value;
		}
		
		/**
		 * Returns the first constant whose value matches, ignoring case, so "saved" gives
		 * SAVED_TRIP. Any other string, or null (which equalsIgnoreCase never matches), falls
		 * through to UNKNOWN.
		 */
		public static NotificationSource fromValue(final String value) {
			for (final NotificationSource source : NotificationSource.values()) {
				if (source.value.equalsIgnoreCase(value)) {
					return source;
				}
			}

			return UNKNOWN;
		}
	}

}
