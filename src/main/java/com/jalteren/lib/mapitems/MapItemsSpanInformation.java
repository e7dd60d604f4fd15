/*
 * Immutable value holding a map span, with latitude and longitude extents in millionths of a
 * degree, plus the GeoPoint at its center.
 */
package com.jalteren.lib.mapitems;

import com.google.android.maps.GeoPoint;

public final class MapItemsSpanInformation {

	private final int latitudeSpan1E6;
	private final int longitudeSpan1E6;
	private final GeoPoint spanCenter;
	
	public MapItemsSpanInformation(int latitudeSpan1E6, int longitudeSpan1E6, GeoPoint spanCenter ){
		this.latitudeSpan1E6 = latitudeSpan1E6;
		this.longitudeSpan1E6 = longitudeSpan1E6;
		this.spanCenter = spanCenter;
	}
	
	/**
	 * Returns the value in the same 1E6 units as the constructor argument, despite the shorter
	 * getter name.
	 */
	public final int getLatitudeSpan() {
		return latitudeSpan1E6;
	}
	
	public final int getLongitudeSpan() {
		return longitudeSpan1E6;
	}
	
	public final GeoPoint getCenter() {
		return spanCenter;
	}
	
}
