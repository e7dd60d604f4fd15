package com.jalteren.sdk.model;

import android.os.Parcelable;

/**
 * This class contains information for a location match from a query for possible
 * matches from a potential location.
 * 
 */
public abstract class LocationMatch implements Parcelable {

	/**
	 * Gets the country code.
	 * 
	 * @return the country code of this location
	 */
	public abstract String getCountryCode();

	/**
	 * Gets the geographic coordinates of the location.
	 * 
	 * @return the geographic coordinates of this location
	 */
	public abstract GeoPoint getLocation();

	/**
	 * Gets the formatted address for the location.
	 * 
	 * @return Formatted address for this location
	 */
	public abstract String getFormattedAddress();

	/**
	 * Gets the location name.
	 * 
	 * @return The name of this location
	 */
	public abstract String getLocationName();
	
	/**
	 * Get place id for the location match.
	 * @return the place id of the location match
	 */
	public abstract String getPlaceId();
}
