/*
 * Tracks a user's position against a requested route and reports route status, incidents and
 * dangerous slowdowns through an AlertsManager.RouteAlertCallback. start records the first
 * location, registers the activity receiver and calls requestRouteUpdate. Route responses come
 * back through the handle methods, which clear pendingRequest and the retry state;
 * handleUpdatedRoute passes the route to setRouteToTrack. setRouteToTrack loads the route into
 * routeTracker on a background thread and triggers checkIncidents, which reschedules itself on
 * recheckTimer while alertActive is true. updateCurrentLocation derives the on-route status while
 * the user is driving, shuts down at the destination and requests a new route when off route, and
 * shutdown cancels the request, both timers and the tracking thread.
 */
package com.jalteren.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.google.android.gms.location.DetectedActivity;
import com.jalteren.sdk.config.AlertsManagerConfig;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.RequestRouteResults;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.UpdatedRouteResults;
import com.jalteren.sdk.utils.GeoUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RouteAlert is responsible for tracking location changes and reporting route
 * statuses and alerts.
 * 
 * Call {@link RouteAlert#start(Location)} to start the alert.
 * 
 */
public class RouteAlert implements Shutdownable {

	public static final Logger logger = LoggerFactory.getLogger(RouteAlert.class);
	public final RouteManager.RequestRouteOptions requestOptions;
	public final AlertsManager.ParkingAlertOptions parkingOptions;
	public final AlertsManager.RouteAlertCallback callback;

	/**
	 * Non-null while a route request is in flight, which makes requestRouteUpdate return without
	 * issuing another; every handle method and shutdown set it back to null.
	 */
	public ICancellable pendingRequest;
	public IGeolocationController geolocationController;
	/**
	 * Drives the periodic checkIncidents runs; a non-null value means a check is already
	 * scheduled, which setRouteToTrack tests before running an immediate check.
	 */
	public Timer recheckTimer;
	/**
	 * One-shot timer that runs RouteAlertTimeoutTask after refreshInterval; it is replaced after
	 * every route request and after route errors.
	 */
	public Timer errorTimer;
	/**
	 * The latest thread started by setRouteToTrack; an older thread that finds it is no longer
	 * this one exits without applying its route.
	 */
	public Thread routeTrackingThread;
	public final LocalBroadcastManager broadcastManager;

	public Location currentLocation;
	/**
	 * Last status computed by updateCurrentLocation or handleRouteError; OFF_ROUTE makes
	 * requestRouteUpdate request a fresh route from the current location.
	 */
	public AlertsManager.OnRouteStatus routeStatus;
	public long checkInterval;
	public float baseDistance;
	/**
	 * Distance in meters from either end of the route within which the status becomes AT_START or
	 * AT_DESTINATION.
	 */
	public int endpointThreshold;
	/**
	 * Number of immediate re-requests after a failed route request before the error is reported to
	 * the callback.
	 */
	public int maxRetries;
	public IFilter<Incident> incidentFilter;
	public Comparator<Incident> incidentComparator;
	public float relevanceThreshold;
	public ParkingAlert parkingAlert;
	public RouteManager routeManager;

	/**
	 * Set by start and cleared by shutdown; while false, checkIncidents does not reschedule itself
	 * and updateCurrentLocation reports nothing.
	 */
	public boolean alertActive;
	public Route trackedRoute;
	public long refreshInterval;
	public RouteTracker routeTracker;
	/**
	 * Set once retries are exhausted; while set, OFF_ROUTE is not reported and does not trigger
	 * new requests. Any successful response clears it.
	 */
	public boolean routeErrorPending;
	public int retryCount;
	public boolean returnBetterRoute;
	public boolean returnAlternateRoute;

	/**
	 * When non-empty and the user is not driving, requestRouteUpdate refreshes these routes with a
	 * MultiRouteUpdater instead of requesting new ones.
	 */
	public List<Route> routesToUpdate;
	public final int lookAheadMinDistance;
	public final int lookAheadMaxDistance;

	/**
	 * Atomic because it is written from the broadcast receiver and from location updates; it
	 * selects which of the three request branches requestRouteUpdate takes.
	 */
	public final AtomicBoolean userDriving = new AtomicBoolean(false);
	/**
	 * Only in-vehicle activities change the flag; other activity types leave it as it was.
	 */
	public final BroadcastReceiver activityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DetectedActivity activity = intent.getParcelableExtra("activity_recognition_broadcast_extra");
			if (activity.getType() == DetectedActivity.IN_VEHICLE) {
				setUserDriving(true);
			}
		}
	};

	/**
	 * Copies the options, reads the look-ahead bounds from config and the refresh interval from
	 * the route manager, and registers this instance with ShutdownRegistry.
	 */
	public RouteAlert(RouteManager.RequestRouteOptions requestOptions, AlertsManager.RouteAlertCallback callback, AlertsManager.ParkingAlertOptions parkingOptions, long checkInterval, float baseDistance,
			int endpointThreshold, int maxRetries, IFilter<Incident> incidentFilter, Comparator<Incident> incidentComparator, float relevanceThreshold,
			IGeolocationController geolocationController, LocalBroadcastManager localBroadcastManager, RouteTracker routeTracker, RouteManager rm,
			AlertsManagerConfig config) {

		this.requestOptions = requestOptions;
		this.parkingOptions = parkingOptions;
		this.callback = callback;
		this.checkInterval = checkInterval;
		this.baseDistance = baseDistance;
		this.endpointThreshold = endpointThreshold;
		this.maxRetries = maxRetries;
		this.incidentFilter = incidentFilter;
		this.incidentComparator = incidentComparator;
		this.relevanceThreshold = relevanceThreshold;
		this.lookAheadMinDistance = config.getLookAheadMinDistance();
		this.lookAheadMaxDistance = config.getLookAheadMaxDistance();
		this.geolocationController = geolocationController;
		if (parkingOptions != null) {
			// A ParkingAlert is created only when parking options are given, aimed at the end
			// point of the request options.
			this.parkingAlert = new ParkingAlert(parkingOptions, callback, this.requestOptions.getEnd());
		}
		this.routeManager = rm;
		this.refreshInterval = rm.getConfiguration().getRefreshInterval();
		this.broadcastManager = localBroadcastManager;
		this.routeTracker = routeTracker;
		ShutdownRegistry.register(this);

	}

	public final synchronized void cancelRecheckTimer() {
		if (recheckTimer != null) {
			recheckTimer.cancel();
			recheckTimer = null;
		}
	}

	public final synchronized void cancelErrorTimer() {
		if (errorTimer != null) {
			errorTimer.cancel();
			errorTimer = null;
		}
	}

	/**
	 * Builds a look-ahead radius from baseDistance and the current speed, clamped between the
	 * configured minimum and maximum, then reports incidents or slowdowns clustered around the
	 * location and filtered against the user's bearing.
	 */
	public void checkIncidents() {
		if (callback != null && currentLocation != null) {

			// gets the incident within the specified radius
			double lookAheadDistance = IncidentUtils.getLookAheadDistance(baseDistance, currentLocation.getSpeed(), lookAheadMinDistance, lookAheadMaxDistance);
			logger.trace("Check for incidents in radius(meters): {}", lookAheadDistance);
			GeoPoint geoPoint = GeoPoint.fromLocation(currentLocation);
			List<Incident> incidents = null;
			incidents = routeTracker.getIncidentsCluster(geoPoint, lookAheadDistance);

			// filters the incidents cluster based on the user bearing and
			// returns the required incidents on the user bearing.

			incidents = IncidentUtils.filterData(incidents, geolocationController, relevanceThreshold, incidentFilter, incidentComparator);

			logger.trace("Check for slowdowns in radius(meters): {}", lookAheadDistance);
			List<DangerousSlowdown> slowdowns = routeTracker.getDangerousSlowdownCluster(geoPoint, lookAheadDistance);
			// Initializing with empty list to avoid any null pointer expection.
			List<DangerousSlowdown> filteredSlowdowns = new ArrayList<DangerousSlowdown>();
			// When the filter rejects the slowdown type, filteredSlowdowns stays empty, so no
			// slowdown alert is sent.
			if (incidentFilter.isTypeAllowed(Incident.IncidentType.DANGEROUS_SLOWDOWN)) {
				// If the filter is allowing to get the slow down incidents then
				// only filter them.
				filteredSlowdowns = DangerousSlowdownBearingUtils.filterByBearing(slowdowns, geolocationController, relevanceThreshold, null);
			}
			// incidents take precedence over slowdowns
			if (incidents != null && !incidents.isEmpty()) {
				// send us the incidents
				callback.onIncidentAlertResult(incidents);
			} else if (filteredSlowdowns != null && !filteredSlowdowns.isEmpty()) {
				// send us the slowdowns
				callback.onDangerousSlowdownAlertResult(filteredSlowdowns);
			}

		}
		// These distance-from-origin maps come from routeTracker and are reported even when no
		// location is known yet.
		if (callback != null) {
			callback.onDangerousSlowdownWithDistanceResult(getDSlowdownsOnRouteWithDistance());
			callback.onIncidentWithDistanceResult(getIncidentsOnRouteWithDistance());

		}

		// Rescheduling happens under the same lock that shutdown uses to clear alertActive, so a
		// shutdown cannot be followed by a fresh recheck timer.
		synchronized (this) {
			cancelRecheckTimer();
			if (alertActive) {
				recheckTimer = new Timer();
				recheckTimer.schedule(new RouteAlertCheckTask(this), checkInterval);
			}
		}
	}

	/**
	 * Handles a failed request in one of two ways: a rejected current location marks the user off
	 * route and waits for the error timer, while any other error is retried immediately until
	 * maxRetries is reached.
	 */
	public void handleRouteError(Error error) {
		pendingRequest = null;
		// 546: the current location was rejected by the route request
		if (error.getErrorId() == 546) {
			routeStatus = AlertsManager.OnRouteStatus.OFF_ROUTE;
			logger.trace("Get Route return BadCurrentLocation status, CurrentLocation : {}", currentLocation);
			if (callback != null) {
				callback.onRouteStatus(routeStatus, GeoPoint.fromLocation(currentLocation), -1);
			}
			cancelRecheckTimer();
			// Both timers are cancelled before the new error timer is created, so at most one
			// timeout task is scheduled.
			cancelErrorTimer();
			synchronized (this) {
				errorTimer = new Timer();
				errorTimer.schedule(new RouteAlertTimeoutTask(this), refreshInterval);
			}
		} else {
			cancelRecheckTimer();
			cancelErrorTimer();
			// With maxRetries of 2, the first two failures re-request at once (retryCount 1, then
			// 2); the third resets the count, schedules the timeout and reports onRouteError.
			if (retryCount < maxRetries) {
				++retryCount;
				requestRouteUpdate();
			} else {
				// Reset so that the next round of requests, after the timeout, again gets the full
				// number of retries.
				retryCount = 0;
				synchronized (this) {
					cancelErrorTimer();
					errorTimer = new Timer();
					errorTimer.schedule(new RouteAlertTimeoutTask(this), refreshInterval);
				}
				routeErrorPending = true;
				if (callback != null) {
					callback.onRouteError(error);
				}
			}
		}

	}

	/**
	 * A successful initial route response clears the error and retry state before it is handed to
	 * the callback.
	 */
	public void handleRequestedRoute(RequestRouteResults results) {
		pendingRequest = null;
		routeErrorPending = false;
		retryCount = 0;
		if (callback != null) {
			callback.onRequestedRouteResults(results);
		}
	}

	public void enableBetterRouteAlerts(boolean betterRouteAlerts) {
		this.returnBetterRoute = betterRouteAlerts;
	}

	/**
	 * The updated route starts being tracked asynchronously through setRouteToTrack before the
	 * callback sees the results.
	 */
	public void handleUpdatedRoute(UpdatedRouteResults results) {
		pendingRequest = null;
		routeErrorPending = false;
		retryCount = 0;

		this.setRouteToTrack(results.getUpdatedRoute());

		if (callback != null) {
			callback.onUpdatedRouteResults(results);
		}
	}

	/**
	 * Multi-route results are reported but not tracked, so trackedRoute is left unchanged.
	 */
	public void handleUpdatedRoutes(List<Route> updatedRoutes) {
		pendingRequest = null;
		routeErrorPending = false;
		retryCount = 0;

		if (callback != null) {
			callback.onUpdatedRouteResults(updatedRoutes);
		}
	}

	public androidx.collection.SimpleArrayMap<DangerousSlowdown, Double> getDSlowdownsOnRouteWithDistance() {
		return routeTracker.getDSlowdownsWithDistanceFromOrigin();
	}

	public androidx.collection.SimpleArrayMap<Incident, Double> getIncidentsOnRouteWithDistance() {
		return routeTracker.getIncidentsWithDistanceFromOrigin();
	}

	/**
	 * Returns the % progress along the route that the current location has
	 * traveled.
	 * 
	 * @return is a % from 0 to 1 with 1 = 100% or, -1 if current location is
	 *         unknown.
	 */
	public double getProgress() {
		// Progress is one minus the share of the route left; for example, 2500 m remaining of
		// 10000 m gives 0.75.
		double currentProgress = -1;

		if (currentLocation != null) {
			double currentDistance = routeTracker.getDistanceRemaining(GeoPoint.fromLocation(currentLocation), currentLocation.getAccuracy());
			double totalRouteDistance = routeTracker.getTotalRouteDistance();
			currentProgress = 1.0 - (currentDistance / totalRouteDistance);
		}
		return currentProgress;
	}

	public double getRemainingDistance() {
		double remainingDistance = -1;
		if (currentLocation != null) {
			// The tracker's remaining distance in meters is converted to the user's preferred
			// units.
			int currentDistance = routeTracker.getDistanceRemaining(GeoPoint.fromLocation(currentLocation), currentLocation.getAccuracy());
			remainingDistance = GeoUtils.metersToUserPreference(currentDistance);
		}
		return remainingDistance;
	}

	public int getTotalRouteDistanceMeters() {
		return routeTracker.getTotalRouteDistance();
	}

	public Route getTrackedRoute() {
		return this.trackedRoute;
	}

	/**
	 * Chooses among a new route from the current location, a refresh of routesToUpdate, and an
	 * update of the tracked route, depending on route status and whether the user is driving, then
	 * restarts the error timer.
	 */
	public void requestRouteUpdate() {

		GeoPoint geoPoint;

		if (pendingRequest != null) {
			// don't interfere with pending route request
			return;
		}

		// A fresh route is requested when the user is off route, or when nothing is set to update
		// and the user is not driving.
		if (routeStatus == AlertsManager.OnRouteStatus.OFF_ROUTE || ((routesToUpdate == null || routesToUpdate.size() == 0) && !this.userDriving.get())) {

			// Calculate new route to take us from our current location to our
			// original destination
			geoPoint = GeoPoint.fromLocation(currentLocation);

			// An invalid current point skips the request, but the error timer below is still
			// restarted.
			if (GeoPoint.isValid(geoPoint)) {
				// The shared options are cloned so their original start point is kept for later
				// requests.
				RouteManager.RequestRouteOptions requestOptions = this.requestOptions.clone();
				requestOptions.setStart(geoPoint);

				// If user is driving, request a single route that follows the
				// current heading
				if (userDriving.get()) {
					// While driving, alternates are dropped and the heading is taken from the fix
					// when it has a bearing.
					requestOptions.setNumAlternates(0);
					if (currentLocation.hasBearing()) {
						requestOptions.setHeading((int) currentLocation.getBearing());
					}
				}

				pendingRequest = routeManager.requestRoutes(requestOptions, new RouteResponseListener(this));
			}
		} else if (this.routesToUpdate != null && !this.routesToUpdate.isEmpty() && !userDriving.get()) {

			// not driving: update all the routes set to be updated

			if (routesToUpdate != null && !routesToUpdate.isEmpty()) {
				// The updater itself is kept as the pending request, so a later cancel or shutdown
				// can stop it.
				MultiRouteUpdater routesRequest = new MultiRouteUpdater(this, routesToUpdate);
				routesRequest.start();
				pendingRequest = routesRequest;
			}
		} else if (this.trackedRoute != null && userDriving.get()) {

			// if user is driving, simply update the current route

			// Update the existing route from the current location
			RouteManager.UpdatedRouteOptions options = new RouteManager.UpdatedRouteOptions(this.trackedRoute, this.requestOptions);
			// The better-route and alternate-route flags are passed through from
			// enableBetterRouteAlerts and the returnAlternateRoute field.
			options.setReturnBetterRoute(returnBetterRoute);
			options.setReturnAlternateRoute(returnAlternateRoute);

			geoPoint = GeoPoint.fromLocation(currentLocation);

			if (this.trackedRoute != null) {
				options.setCurrentLocation(geoPoint);
				pendingRequest = routeManager.getUpdatedRouteInfo(options, new UpdatedRouteListener(this));
			}

		}
		// Reached whenever no request was already pending, whichever branch ran above.
		synchronized (this) {
			this.cancelErrorTimer();
			this.errorTimer = new Timer();
			this.errorTimer.schedule(new RouteAlertTimeoutTask(this), refreshInterval);
		}
	}

	public boolean isAlertActive() {
		return alertActive;
	}

	/**
	 * A null route is ignored; otherwise any previous tracking thread is interrupted and a new one
	 * applies the route.
	 */
	public synchronized void setRouteToTrack(final Route route) {
		if (route == null) {
			return;
		}

		if (routeTrackingThread != null && routeTrackingThread.isAlive()) {
			routeTrackingThread.interrupt();
		}

		routeTrackingThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (RouteAlert.this) {
					// The thread field is assigned under this lock before the thread starts, so a
					// thread superseded by a later call sees a different value and drops its
					// route.
					if (routeTrackingThread != Thread.currentThread()) {
						return;
					}
					trackedRoute = route;
					routeTracker.setRoute(route);
				}

				// An immediate check runs only when no periodic check is scheduled; checkIncidents
				// then schedules the next one if the alert is active.
				if (recheckTimer == null) {
					checkIncidents();
				}

				if (route.getDestination() != null) {
					// Copying the destination into requestOptions makes later re-requests target
					// it.
					requestOptions.setEnd(route.getDestination());
				}
			}
		});

		routeTrackingThread.start();
	}

	public void setRoutesToUpdate(List<Route> routes) {
		this.routesToUpdate = routes;
	}

	public void setUserDriving(boolean driving) {
		this.userDriving.set(driving);
	}

	/**
	 * Cancels tracking location for this alert, and cleans up all internal
	 * resources.
	 */
	@Override
	public void shutdown() {
		// Unregisters the receiver that start registered.
		broadcastManager.unregisterReceiver(activityReceiver);
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}

		// The flag is cleared under the lock so that checkIncidents cannot schedule a new recheck
		// timer after this point.
		synchronized (this) {
			alertActive = false;

			if (recheckTimer != null) {
				recheckTimer.cancel();
				recheckTimer = null;
			}

			if (errorTimer != null) {
				errorTimer.cancel();
				errorTimer = null;
			}
		}

		if (routeTrackingThread != null && routeTrackingThread.isAlive()) {
			routeTrackingThread.interrupt();
		}

		if (this.parkingAlert != null) {
			this.parkingAlert.shutdown();
		}

	}

	/**
	 * Starts the alert from the given location, listens for activity
	 * recognition broadcasts and requests the route.
	 * 
	 * @param currentLocation
	 *            is the user's geolocation.
	 */
	public void start(Location currentLocation) {
		// A location is required because requestRouteUpdate builds its start point from it.
		if (currentLocation == null) {
			throw JalterenException.getParameterNullException("Must provide valid current location for start.");
		}

		this.currentLocation = currentLocation;
		broadcastManager.registerReceiver(activityReceiver, new IntentFilter("activity_recognition_broadcast_action"));

		// Set before the first request so that the checks scheduled after the response keep
		// repeating.
		alertActive = true;
		requestRouteUpdate();
	}

	/**
	 * Stops the alert; same as {@link #shutdown()}.
	 */
	public void stop() {
		shutdown();
	}

	/**
	 * Updates the current location and reports the route status to the
	 * callback.
	 * 
	 * @param newCurrentLocation
	 *            is the new current location for which you wish the lookups to
	 *            be performed.
	 */
	public synchronized void updateCurrentLocation(Location newCurrentLocation) {

		if (newCurrentLocation == null) {
			throw JalterenException.getParameterNullException("Must provide valid current location.");
		}

		// Only a repeat of the same object is skipped; an equal but distinct Location is processed
		// as new.
		if (newCurrentLocation == this.currentLocation) {
			// Don't update if the new location provided is the same object
			return;
		}

		this.currentLocation = newCurrentLocation;

		// set userDriving to true if userDriving is not being detected with
		// activity recognition receiver
		if (!userDriving.get() && newCurrentLocation.hasSpeed() && newCurrentLocation.getSpeed() >= 5.0) {
			// Android reports speed in meters per second, so any fix at 5.0 m/s or faster marks
			// the user as driving.
			setUserDriving(true);
		}

		// update the route status only while driving
		if (userDriving.get()) {

			// The fields are copied into locals so the checks below work on one route and
			// location.
			Route route = this.trackedRoute;
			Location location = this.currentLocation;
			if (alertActive) {

				if (route != null && route.getPoints() != null && !route.getPoints().isEmpty() && location != null) {

					// Check to see if they are still on route, otherwise make a
					// request!

					if (!route.equals(this.trackedRoute)) {
						callback.onStartTrackingRoute(route);
						this.trackedRoute = route;
					}

					GeoPoint to = GeoPoint.fromLocation(location);
					float radius = location.getAccuracy();
					AlertsManager.OnRouteStatus routeStatus;
					// The fix's accuracy is used as the matching radius against the tracked route.
					if (!routeTracker.isOnRoute(to, radius)) {
						routeStatus = AlertsManager.OnRouteStatus.OFF_ROUTE;
					} else {
						Integer distanceRemaining = routeTracker.getDistanceRemaining(to, radius);
						int totalRoute = routeTracker.getTotalRouteDistance();

						// With a 10000 m route and a threshold of 50: 9980 m remaining means 20 m
						// travelled, so AT_START; 30 m remaining gives AT_DESTINATION; anything
						// between gives ON_ROUTE.
						if ((totalRoute - distanceRemaining) < endpointThreshold) {
							routeStatus = AlertsManager.OnRouteStatus.AT_START;
						} else if (distanceRemaining < endpointThreshold) {
							routeStatus = AlertsManager.OnRouteStatus.AT_DESTINATION;
						} else {
							routeStatus = AlertsManager.OnRouteStatus.ON_ROUTE;
						}
					}

					this.routeStatus = routeStatus;

					if (callback != null) {

						// Every status is reported except OFF_ROUTE while a route error is
						// pending.
						if (!routeErrorPending || this.routeStatus != AlertsManager.OnRouteStatus.OFF_ROUTE) {
							RouteTracker.RoutePoint snapPoint = routeTracker.findClosestRoutePoint(to, radius);
							Double distance;
							// The reported distance is 0 at the destination, the whole route at
							// the start, the remaining distance on route, and -1 off route; only
							// positive values are converted to user units.
							switch (this.routeStatus) {
							case AT_DESTINATION:
								distance = 0.0;
								break;
							case AT_START:
								distance = (double) routeTracker.getTotalRouteDistance();
								break;
							case ON_ROUTE:
								distance = (double) routeTracker.getDistanceRemaining(to, radius);
								break;
							default:
								distance = -1.0;
								break;
							}

							// route status, the current location snapped on the
							// route (or the current location if there is no snap
							// point), and the remaining or total distance in user
							// preference units
							callback.onRouteStatus(this.routeStatus,
									(snapPoint != null ? snapPoint.location
											: GeoPoint.fromLocation(location)),
									(distance > 0 ? GeoUtils.metersToUserPreference(distance) : distance));
						}
						// Reaching the destination ends the alert, cancelling any request, both
						// timers and the tracking thread.
						if (this.routeStatus == AlertsManager.OnRouteStatus.AT_DESTINATION) {
							this.shutdown();
						} else if (this.routeStatus == AlertsManager.OnRouteStatus.OFF_ROUTE && !routeErrorPending) {
							// Both timers are cancelled before requesting again; while a route
							// error is pending, no request is made here.
							this.cancelRecheckTimer();
							this.cancelErrorTimer();
							requestRouteUpdate();
						}
					}
				}
			}
		}
	}
}
