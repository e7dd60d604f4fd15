package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.geolocation.FusedGeolocationSource;
import com.jalteren.sdk.stats.PermissionValidator;
import com.jalteren.sdk.stats.StatEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects geolocation info: coordinates, and geolocation accuracy.
 */
class LocationInfoProvider extends BaseStatProvider {

	private static final Logger logger = LoggerFactory.getLogger(LocationInfoProvider.class);
	static final float DEFAULT_ACCURACY = 0;
	static final double DEFAULT_LATITUDE = 0;
	static final double DEFAULT_LONGITUDE = 0;
	private FusedGeolocationSource locationSource;
	private GeoLocationInfoCapture locationInfoCapture = new GeoLocationInfoCapture();

	/**
	 * Creates an instance.
	 *
	 * @param context             Host application context.
	 * @param permissionValidator A {@link com.jalteren.sdk.stats.PermissionValidator} instance.
	 */
	public LocationInfoProvider(Context context, PermissionValidator permissionValidator) {
		super(context, permissionValidator);
	}

	@Override
	void performInit() {
		// Without fine location permission no source is activated, and snapshot reports the zero
		// defaults.
		if (permissionValidator.isAccessFineLocationPermissionGranted()) {
			logger.trace("Initializing provider.");
			if (locationSource == null) {
				locationSource = new FusedGeolocationSource(context, "sdk");
			}
			// PRIORITY_NO_POWER receives only locations already requested by other clients, so
			// this provider adds no power cost of its own.
			locationSource.setPriority(LocationRequest.PRIORITY_NO_POWER);
			locationSource.activate(locationInfoCapture);
		}
		logger.trace("Location source activated.");
	}

	@Override
	void performShutDown() {
		if (locationSource != null) {
			logger.trace("Shutting down provider.");
			locationSource.deactivate();
			locationSource = null;
			// After shutdown, snapshot sees a null capture and reports the defaults.
			locationInfoCapture = null;
		}
		logger.trace("Location source deactivated.");
	}

	@Override
	public void snapshot(StatEntry entry) {
		// Before the first update, lastLocation is null and the zero defaults are used. An
		// accuracy of 0 can therefore also mean there is no fix.
		Location location = locationInfoCapture == null ? null : locationInfoCapture.getLastLocation();
		double latitude = location == null ? DEFAULT_LATITUDE : location.getLatitude();
		double longitude = location == null ? DEFAULT_LONGITUDE : location.getLongitude();
		float accuracy = location == null ? DEFAULT_ACCURACY : location.getAccuracy();
		entry.addParameter("latitude", latitude);
		entry.addParameter("longitude", longitude);
		entry.addParameter("accuracy", accuracy);
		logger.trace("Snapshot taken.");
	}

	protected class GeoLocationInfoCapture implements IOnGeolocationChangeListener {

		private Location lastLocation;

		public final Location getLastLocation() {
			return lastLocation;
		}

		@Override
		public final void onGeolocationChange(Location location) {
			logger.trace("Location changed: {}.", location);
			this.lastLocation = location;
		}
	}
}
