package com.jalteren.sdk.model.response;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.RouteTravelTime;
import com.jalteren.sdk.model.XmlJsonEntityBase;
import com.jalteren.sdk.model.XmlRestError;

public class RouteTravelTimeResponse extends XmlJsonEntityBase<RouteTravelTimeResponse.TripXML> {
	/**
	 * Only the route has a getter; origin and destination are reached through their public fields.
	 */
	public class Trip {
		@SerializedName("Origin")
		public GeoPoint origin;	
		@SerializedName("Destination")
		public GeoPoint destination;	
		@SerializedName("Route")
		public RouteTravelTime route;
		
		public RouteTravelTime getRoute() {
			return route;
		}		
	}
	
	/**
	 * Error details come from XmlRestError alongside the trip.
	 */
	public class TripXML extends XmlRestError {
		@SerializedName("Trip")
		public Trip trip;

		public Trip getTrip() {
			return trip;
		}
	}
}
