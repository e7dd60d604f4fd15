/*
 * Describes one trip stop as coordinates, a stay duration in minutes, an optional location id and
 * a properties map, with Gson names for the JSON fields. toString prints that JSON.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class TripLocation {
	@SerializedName("LocationId")
	private String locationId;
	@SerializedName("Latitude")
	private double  latitude;
	@SerializedName("Longitude")
	private double  longitude;
	@SerializedName("DurationMinutes")
	private int  durationMinutes;
	@SerializedName("Properties")
	private Map<String, String> properties;
	
	/**
	 * Sets explicit defaults, leaving the id and properties null.
	 */
	private TripLocation() {
		locationId = null;
		latitude = 0.0;
		longitude = 0.0;
		durationMinutes = 0;
		properties = null;
	}
	
	/**
	 * Leaves locationId null, so this stop is not tied to a saved Location.
	 */
	public TripLocation(double latitude, double longitude, int durationMinutes) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.durationMinutes = durationMinutes;
	}
	
	public TripLocation(double latitude, double longitude) {
		this(latitude, longitude, 0);
	}
	
	public TripLocation(Location location, int durationMinutes) {
		this(location.getLatitude(), location.getLongitude(), durationMinutes);
		
		// Set after the chained constructor, as the decimal string form of the Location's long id.
		this.locationId = Long.toString(location.getLocationId());
	}
	
	public TripLocation(Location location) {
		this(location, 0);
	}
	
	public String getLocationId() {
		return locationId;
	}
	
	public void setLocation(Location location) {
		locationId = Long.toString(location.getLocationId());
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}
	
	public GeoPoint getLocation() {
		return new GeoPoint(this.latitude, this.longitude); 
	}
	
	/**
	 * Clears locationId so that a raw point does not keep the id of an earlier Location.
	 */
	public void setLocation(GeoPoint location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		
		locationId = null;
	}
	
	public int getDurationMinutes() {
		return durationMinutes;
	}
	
	public void setDurationMinutes(int durationMinutes) {
		this.durationMinutes = durationMinutes;
	}
	
	@Override
	public final String toString() {
		String jsonString;
		try {
			Gson gson = new GsonBuilder()
				.create();
			jsonString = gson.toJson(this);
		}
		catch (Exception ex) {
			jsonString = String.format("Failed to serialize %s to JSON. Reason: %s.", getClass().getSimpleName(), ex.toString());
		}

		return jsonString;
	}
}
