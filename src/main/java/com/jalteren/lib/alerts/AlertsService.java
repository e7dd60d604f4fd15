package com.jalteren.lib.alerts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.jalteren.lib.authentication.JalterenAuthenticator;
import com.jalteren.lib.connectedservices.CsQuickOperation;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.core.IBaseInterface;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.AlertsNotifcationManager;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.util.HashMap;
import java.util.List;

/**
 * Foreground service that follows network location, refreshes incidents roughly every 5 minutes,
 * and sends a notification and a local broadcast for each new alert.
 */
public class AlertsService extends Service implements LocationListener, AlertsIncidentManager.IncidentProximityCallback {

	public static final int luckyStartNumber = 308;
	private static final int MINIMAL_DISTANCE = 50;
	private static final int LOCATION_UPDATE_INTERVAL = 45000;
	private static final int INCIDENT_REFRESH_PERIOD = 300000;
	// service flag
	private boolean isRunning = false;
	// last known location
	private Location lastKnownLocation = null;
	// location manager to get network location
	private LocationManager locationManager;
	// the last known bearing
	private double heading = -1;
	// incidents proximity calculator
	private AlertsIncidentManager proximityCalculator;
	// call flag
	private volatile boolean needToRequestIncidentRadius = false;
	// reference to optimize broadcast sending
	private LocalBroadcastManager foregroundAlertsManager;

	/**
	 * Only onFinish matters. It tries a new load 300000 ms (5 minutes) after start() is called;
	 * the tick interval equals the duration.
	 */
	private CountDownTimer expirationTimer = new CountDownTimer(INCIDENT_REFRESH_PERIOD, INCIDENT_REFRESH_PERIOD) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			startIncidentLoader();
		}
	};

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent i_intent, final int flags, final int startId) {
		startForeground();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stop();
	}

	@Override
	public void onPossibleAlerts(List<IncidentObject> list) {
		if (list == null || list.isEmpty()) {
			return;
		}

		if (!list.isEmpty()) {
			for (IncidentObject incidentObj : list) {

				HashMap<String, String> label = new HashMap<String, String>();
				label.put("AlertType", String.valueOf(incidentObj.type));
				AnalyticsAssistant.reportEventWithinSession(this, AnalyticsEvent.DYNAMIC_ALERT_SENT, label);

				AlertsNotifcationManager.generateIncidentMessageNotification(this, incidentObj);
				// For running app, let's alert on the map.
				foregroundAlertsManager.sendBroadcast(generateForegroundIntent(incidentObj));
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			JalterenDebug.LogD("Location update received: " + location.getProvider());
			// on position change, we check if we have a better position than the original one received
			if ((IBaseInterface.BaseServices.getLocationService() != null)
					&& (IBaseInterface.BaseServices.getLocationService().getCurrentLocation() != null)
					&& isBetterLocation(IBaseInterface.BaseServices.getLocationService().getCurrentLocation(), lastKnownLocation)) {
				lastKnownLocation = IBaseInterface.BaseServices.getLocationService().getCurrentLocation();
			} else if (isBetterLocation(location, lastKnownLocation)) {
				lastKnownLocation = location;
			}

			// Runs on every update, even when the stored fix was not replaced. A request deferred
			// by startIncidentLoader is retried here.
			proximityCalculator.calculateAproximateAlerts(lastKnownLocation, heading);
			if (isNeedToRequestIncidentRadius()) {
				startIncidentLoader();
			}

			JalterenDebug.LogD("LocationChanged heading " + heading + "; " + lastKnownLocation);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Determines whether one Location reading is better than the current Location fix
	 * 
	 * @param location The new Location that you want to evaluate
	 * @param currentBestLocation The current Location fix, to which you want to compare the new one
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		// True when there is no current fix. Otherwise the new fix must be more than 6000 ms newer
		// with accuracy no worse, or more than 50 m away. Example: 7 s newer with accuracy 20 vs
		// 30 is better; 3 s newer but 60 m away is also better. A null location against a non-null
		// fix is false.
		boolean result = false;
		if (currentBestLocation == null) {
			result = true;
		} else if (location != null) {
			// A new location is always better than no location
			// Check whether the new location fix is newer or older
			boolean isNewer = location.getTime() - currentBestLocation.getTime() > 6000;
			// Check whether the new location fix is more or less accurate
			boolean isMoreAccurate = location.getAccuracy() - currentBestLocation.getAccuracy() <= 0;
			// Check if new location is different from old by more than 50m
			boolean guardAgainstSwirl = location.distanceTo(currentBestLocation) > MINIMAL_DISTANCE;
			// Determine location quality using a combination of timeliness and accuracy
			if ((isNewer && isMoreAccurate) || guardAgainstSwirl) {
				// Calculate heading for current location and previous location
				heading = GeoUtils.compassDirectionFrom(currentBestLocation, location);
				result = true;
			}
		}
		return result;
	}

	/**
	 * The flag is also written directly in startForeground, bypassing this lock.
	 */
	private final synchronized boolean isNeedToRequestIncidentRadius() {
		return needToRequestIncidentRadius;
	}

	private final synchronized void setNeedToRequestIncidentRadius(boolean value) {
		needToRequestIncidentRadius = value;
	}

	/**
	 * isRunning makes repeated starts do setup only once. With no fix stored yet, the first
	 * incident request waits for the first location update.
	 */
	private void startForeground() {
		if (!isRunning) {
			isRunning = true;
			AnalyticsAssistant.setupTrackers();
			AnalyticsAssistant.startSession(this);

			new CsQuickOperation(null);
			JalterenAuthenticator.getInstance().start();

			foregroundAlertsManager = LocalBroadcastManager.getInstance(getApplicationContext());
			setupLocationUpdates();
			startForeground(luckyStartNumber, AlertsNotifcationManager.getAlertServiceNotification(this));

			proximityCalculator = new AlertsIncidentManager(this);
			if (lastKnownLocation == null) {
				// trying to get incidents on first position
				// first attempt
				needToRequestIncidentRadius = true;
			} else {
				// first attempt
				startIncidentLoader();
			}
		}
	}

	private void setupLocationUpdates() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// getting last location
		lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// start network listener
		if (isServiceAvailable(locationManager, LocationManager.NETWORK_PROVIDER)) {
			// Asks for updates no more often than 45000 ms and 50 m apart; both values are hints
			// to the provider.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_INTERVAL, MINIMAL_DISTANCE, this);
		}
	}

	private final boolean isServiceAvailable(LocationManager manager, String providerName) {
		boolean retVal = false;
		// getAllProviders includes disabled providers, so this checks only that the provider
		// exists.
		List<String> providers = manager.getAllProviders();
		for (String provider : providers) {
			if (provider.equals(providerName)) {
				retVal = true;
				break;
			}
		}

		return retVal;
	}

	private void stop() {
		// Undoes setup only while running, and clears every alert notification.
		if (isRunning) {
			isRunning = false;

			locationManager.removeUpdates(this);

			stopForeground(true);

			expirationTimer.cancel();
			// clear all notification when service terminated
			AlertsNotifcationManager.clearAll(this);
		}
	}

	private void startIncidentLoader() {
		// A fix older than 300000 ms by its own timestamp is not used, and the request waits for a
		// later location update. Only a sent request restarts the 5-minute timer; a deferred one
		// leaves retries to onLocationChanged.
		if (lastKnownLocation == null) {
			setNeedToRequestIncidentRadius(true);
		} else if (System.currentTimeMillis() - lastKnownLocation.getTime() > INCIDENT_REFRESH_PERIOD) {
			// if our last old location only, then we mark that we need to update incidents
			setNeedToRequestIncidentRadius(true);
		} else {
			proximityCalculator.requestIncidentsRadius(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(),
					AlertsIncidentManager.RADIUS_DEFAULT);
			setNeedToRequestIncidentRadius(false);

			// resetting countdown
			expirationTimer.start();// reset the timer
		}
	}

	private Intent generateForegroundIntent(IncidentObject incidentObj) {
		// Receivers must match this action and these extras to show the alert on the map.
		Intent intent = new Intent("jalteren_notification_alert_on_map");
		intent.putExtra("jalteren_notification_alert", true);
		intent.putExtra("jalteren_notification_alert_on_map", true);
		incidentObj.writeToIntent(intent);

		return intent;
	}

}
