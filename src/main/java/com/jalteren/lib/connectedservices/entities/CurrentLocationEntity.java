/*
 * Location entity for the device's current position, with location id -1 and place type Current;
 * its point and coordinates come from Globals on every call instead of being stored.
 */
package com.jalteren.lib.connectedservices.entities;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.util.Enums;

public class CurrentLocationEntity extends LocationEntity {
	public CurrentLocationEntity() {
		setLocationId(-1);
		setPlaceType(Enums.PlaceType.Current);
	}

	@Override
	public GeoPoint getGeoPoint() {
		return Globals.getCurrentLocation();
	}
	
	@Override
	public double getLatitude() {
		return Globals.getCurrentLatitude();
	}
	@Override
	public double getLongitude() {
		return Globals.getCurrentLongitude();
	}

}
