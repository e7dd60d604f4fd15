/*
 * Keeps camera list load attempts in one process-wide instance, so adapters can share them. One
 * attempt serves the device location and is reused while new positions stay within 1600 m. Saved
 * locations get one attempt each, keyed by location id, while route attempts are always new. A
 * reused attempt is attached to the adapter asking for it.
 */
package com.jalteren.lib.trafficnews.cameras;

import android.annotation.SuppressLint;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.route.JalterenRoute;

import java.util.HashMap;

public class CamerasListCache {

	private static CamerasListCache singleton;
	
	/**
	 * Single attempt for the device location, replaced when the position moves more than 1600 m.
	 */
	public CamerasListLoadAttempt currentLocation = null;
	
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, CamerasListLoadAttempt> cache = new HashMap<Integer, CamerasListLoadAttempt>();

	public static CamerasListCache getInstance() {
		if (CamerasListCache.singleton == null) {
			CamerasListCache.singleton = new CamerasListCache();
		}
		return CamerasListCache.singleton;
	}

	private CamerasListCache() {
	}

	public CamerasListLoadAttempt getCurrentLocationCamerasList(GeoPoint location, CamerasAdapter parent) {
		// Distance is in metres. Example: moving from latitude 52.00 to 52.01 at the same
		// longitude is about 1.1 km, so the attempt is reused.
		if (currentLocation == null || getDistanceToGeoPoint(
				currentLocation, location) > 1600) {
			//can stop load for last place
			if(currentLocation != null) {
				// The old attempt is detached from its adapter before it is dropped.
				currentLocation.dettachCamerasAdapter();
				currentLocation = null;
			}
			
			currentLocation = new CamerasListLoadAttempt(location, parent);
		} else {
			currentLocation.attachCamerasAdapter(parent);
		}

		return currentLocation;
	}

	public CamerasListLoadAttempt getSavedLocationCamerasList(LocationEntity locationEntity,
			CamerasAdapter parent) {
		CamerasListLoadAttempt item = null;
		
		int locationId = locationEntity.getLocationId();
		
		if (cache.containsKey(locationId)) {
			item = cache.get(locationId);
		}
		
		if (item == null) {
			item = new CamerasListLoadAttempt(locationEntity, parent);
			// locationId is set here so that setModel(LocationEntity) can recognise this attempt
			// later.
			item.locationId = locationEntity.getLocationId();
			cache.put(locationEntity.getLocationId(), item);
		} else {
			item.attachCamerasAdapter(parent);
		}
		
		return item;
	}
	

	public CamerasListLoadAttempt getCamerasOnRouteList(JalterenRoute route,
			CamerasAdapter parent) {
		CamerasListLoadAttempt item = null;
		
		// Route lists are never cached here.
		item = new CamerasListLoadAttempt(route, parent);

		return item;
	}

	private final double getDistanceToGeoPoint(CamerasListLoadAttempt loadAttempt, GeoPoint geoPoint) {
		float[] result = new float[3];
		double lat = geoPoint.getLatitudeE6() / 1e6;
		double lon = geoPoint.getLongitudeE6() / 1e6;
		double blat = loadAttempt.location.getLatitudeE6() / 1e6;
		double blon = loadAttempt.location.getLongitudeE6() / 1e6;
		// distanceBetween writes the distance in metres to result[0]; the other entries receive
		// bearings.
		Location.distanceBetween(lat,  lon, blat, blon, result);
		return result[0];
	}

}
