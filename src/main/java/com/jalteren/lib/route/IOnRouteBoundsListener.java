package com.jalteren.lib.route;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Receives the rectangle that bounds the final routes' geometry.
 */
public interface IOnRouteBoundsListener {	
	/**
	 * The bounds rectangle of final routes geometries has been calculated
	 */
	void onRouteBoundsCalculated( LatLngBounds boundLatLng );
}
