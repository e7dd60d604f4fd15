package com.jalteren.sdk;

import com.jalteren.sdk.RouteManager.RequestRouteOptions;
import com.jalteren.sdk.config.AlertsManagerConfig;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.model.RequestRouteResults;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.UpdatedRouteResults;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * AlertsManager creates alerts about road incidents and dangerous slowdowns around the current location.
 * <p>
 * There are three types of possible alerts you can subscribe to.
 * <p>
 * {@link #createIncidentAlert(IncidentAlertOptions, IIncidentsAlertListener, boolean)} Incident alerts - list of {@link Incident}s around your current location.
 * <p>
 * {@link #createDSAlert(DSAlertOptions, IDSAlertListener)} Dangerous slowdown alerts - list of {@link DangerousSlowdown}s around your current location.
 * <p>
 * {@link #createRouteAlert(RouteAlertOptions, RouteAlertCallback)} - Route alert. Tracks the current location relative to a requested route.
 *
 * @see #getConfiguration()
 * @see AlertsManagerConfig
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AlertsManager {

	public final AlertsManagerConfig config;

	public AlertsManager(AlertsManagerConfig alertsManagerConfig) {
		this.config = alertsManagerConfig;
	}

	/**
	 * Returns current alerts manager configuration
	 *
	 * @see AlertsManagerConfig
	 */
	@SuppressWarnings({"unused"})
	public AlertsManagerConfig getConfiguration() {
		return config;
	}


	/**
	 * Creates Incident alert which returns notifications about {@link Incident}s around you
	 *
	 * @param options                  - options for alert creation. Please use {@link IncidentAlertOptions} to specify them.
	 * @param incidentsAlertListener   must be specified or exception will be thrown.
	 * @param ApplyIncidentClusterLogic selects the clustered incident loader when true.
	 * @return returns created {@link IncidentAlert}.
	 * @throws AlertsManagerException if options or listener is null.
	 */
	public final IncidentAlert createIncidentAlert(IncidentAlertOptions options,
	                                         IIncidentsAlertListener incidentsAlertListener,
	                                         boolean ApplyIncidentClusterLogic) {
		// Options are checked before the listener, so with both null the options error is thrown.
		if (options == null) {
			throw JalterenException.getOptionsRequiredException().as(AlertsManagerException.class);
		}

		if (incidentsAlertListener == null) {
			throw JalterenException.getCallbackRequiredException().as(AlertsManagerException.class);
		}

		IncidentsManager incidentsManager = JalterenCore.getIncidentsManager();
		GeolocationController geolocationController = GeolocationController.getInstance();
		// The flag only picks the loader; every other setting comes from options.
		IncidentAlertAbstractIncidentLoader loader = ApplyIncidentClusterLogic
				? new XDIncidentLoader(incidentsManager, geolocationController)
				: new AllTypesIncidentLoader(incidentsManager, geolocationController);

		// Numeric settings are read from options once, here. Changing the options object later
		// does not change this alert's interval, speed factor, cone angle or distances.
		return new IncidentAlert(incidentsAlertListener, options.interval, options.speedFactor,
				options.filter, options.comparator, options.forwardConeAngle, geolocationController,
				options.getMaxLookAheadDistance(), options.getMinLookAheadDistance(),
				options.getCalculationStartDistance(), loader);
	}


	/**
	 * Creates Dangerous slowdown alert which returns notifications about {@link DangerousSlowdown}s around you
	 *
	 * @param options                - options for alert creation. Please use {@link DSAlertOptions} to specify them.
	 * @param dsAlertListener must be specified or exception will be thrown.
	 * @return returns created {@link DangerousSlowdownAlert}.
	 * @throws AlertsManagerException if options or listener is null.
	 */
	public final DangerousSlowdownAlert createDSAlert(DSAlertOptions options, IDSAlertListener dsAlertListener) {
		// Same order as incident alerts: options first, then the listener.
		if (options == null) {
			throw JalterenException.getOptionsRequiredException().as(AlertsManagerException.class);
		}

		if (dsAlertListener == null) {
			throw JalterenException.getCallbackRequiredException().as(AlertsManagerException.class);
		}

		JalterenCore.getConfiguration().getAlertsManagerConfig();

		DangerousSlowdownsManager dsManager = JalterenCore.getDangerousSlowdownsManager();
		GeolocationController geolocationController = GeolocationController.getInstance();

		return new DangerousSlowdownAlert(dsAlertListener, options.interval, options.speedFactor,
				options.comparator, options.forwardConeAngle, geolocationController,
				options.getMaxLookAheadDistance(), options.getMinLookAheadDistance(),
				options.getCalculationStartDistance(),
				new DangerousSlowdownsHolder(dsManager, geolocationController));
	}

	public final RouteAlert createRouteAlert(RouteAlertOptions routeAlertOptions, RouteAlertCallback routeAlertListener) {
		if (routeAlertOptions == null) {
			throw JalterenException.getOptionsRequiredException().as(AlertsManagerException.class);
		}

		// A null listener here raises a null-parameter error named "routeAlertListener", not the
		// callback-required error the other alerts use.
		if (routeAlertListener == null) {
			throw JalterenException.getParameterNullException("routeAlertListener").as(AlertsManagerException.class);
		}

		JalterenCore.getConfiguration().getAlertsManagerConfig();

		RequestRouteOptions routeOptions = routeAlertOptions.getRouteOptions();
		// This is null unless setParkingAlertOptions was called, since no constructor sets it.
		ParkingAlertOptions parkingAlertOptions = routeAlertOptions.getParkingAlertOptions();

		// The on-route tolerance goes into the RouteTracker. The at-location tolerance and the
		// retry count go to the alert itself.
		return new RouteAlert(routeOptions, routeAlertListener, parkingAlertOptions,
				routeAlertOptions.interval, routeAlertOptions.speedFactor,
				routeAlertOptions.getAtLocationTolerance(), routeAlertOptions.getRetryCount(), routeAlertOptions.filter, routeAlertOptions.comparator,
				routeAlertOptions.forwardConeAngle, GeolocationController.getInstance(),
				LocalBroadcastManager.getInstance(JalterenCore.getContext()),
				new RouteTracker(routeAlertOptions.getOnRouteTolerance()),
				JalterenCore.getRouteManager(), JalterenCore.getConfiguration().getAlertsManagerConfig());
	}

	// -- INTERFACES

	public interface IIncidentsAlertListener extends IDataResponseListener<List<Incident>> {

	}

	public interface IDSAlertListener extends IDataResponseListener<List<DangerousSlowdown>> {

	}

	public static class RouteAlertCallback {
		/**
		 * Invoked with the {@link Incident}s found for the current location on the route.
		 */
		public void onIncidentAlertResult(List<Incident> incidents) {
			throw null;
		}

		public void onIncidentWithDistanceResult(androidx.collection.SimpleArrayMap<Incident, Double> incidentDoublePair) {
			throw null;
		}

		/**
		 * Invoked with the {@link DangerousSlowdown}s found for the current location on the route.
		 */
		public void onDangerousSlowdownAlertResult(List<DangerousSlowdown> dangerousSlowdowns) {
			throw null;
		}

		public void onDangerousSlowdownWithDistanceResult(androidx.collection.SimpleArrayMap<DangerousSlowdown, Double> dsDoublePair) {
			throw null;
		}

		/**
		 * Invoked with the results of the route request.
		 */
		public void onRequestedRouteResults(RequestRouteResults results){
			throw null;
		}

		public void onUpdatedRouteResults(List<Route> routes) {
			throw null;
		}

		public void onUpdatedRouteResults(UpdatedRouteResults updatedRouteResults) {
			throw null;
		}

		/**
		 * Invoked when tracking of a route starts
		 * @param route The tracked {@link Route}.
		 */
		public void onStartTrackingRoute(Route route){
			throw null;
		}

		/**
		 * Invoked with the current status relative to the route.
		 * @param status The current {@link OnRouteStatus}.
		 * @param currentLocation The current location.
		 * @param remainingDistanceMeters The remaining distance.
		 */
		public void onRouteStatus(OnRouteStatus status, GeoPoint currentLocation, double remainingDistanceMeters) {
			throw null;
		}

		/**
		 * Invoked with parking information for the route.
		 * @param parkingInfo - The parking information.
		 */
		public void onParkingAlert(ParkingInfo parkingInfo) {
			throw null;
		}

		public void onParkingError(Error error) {
			// Does nothing by default
		}

		public void onRouteError(Error error) {
			throw null;
		}

	}

	public enum OnRouteStatus {
		UNDEFINED,
		AT_START,
		ON_ROUTE,
		AT_DESTINATION,
		OFF_ROUTE
	}

	// Incident is the filtered type, so the filter and comparator take incidents.
	public static class RouteAlertOptions extends AlertOptionsBase<RouteAlertOptions, Incident> {
		public int onRouteTolerance;
		public int atLocationTolerance;
		public RequestRouteOptions routeOptions;
		public int retryCount;
		public ParkingAlertOptions parkingAlertOptions;


		/**
		 * Chains with no filter and the current JalterenCore alerts configuration.
		 */
		public RouteAlertOptions(RequestRouteOptions routeOptions, long interval) {
			this(routeOptions, interval, null);
		}

		public RouteAlertOptions(RequestRouteOptions routeOptions, long interval, IFilter<Incident> filter) {
			this(routeOptions, interval, filter, JalterenCore.getConfiguration().getAlertsManagerConfig());
		}

		public RouteAlertOptions(RequestRouteOptions routeOptions, long interval, IFilter<Incident> filter, AlertsManagerConfig config) {
			// The base constructor checks the interval and applies config values. Route options
			// are then checked before applyConfig, so a null route throws before any tolerance is
			// read.
			super(interval, filter, config);
			setRouteOptions(routeOptions);
			applyConfig(config);
		}

		/**
		 * Final, so the constructor's call cannot be overridden. It re-applies the speed factor,
		 * cone angle and distances the base constructor already set, and adds tolerances and retry
		 * count. A config with a tolerance of 0 makes construction throw.
		 */
		public final void applyConfig(AlertsManagerConfig config) {
			setOnRouteTolerance(config.getOnRouteTolerance());
			setAtLocationTolerance(config.getAtLocationTolerance());
			setRetryCount(config.getRetryCount());
			setSpeedFactor(config.getSpeedFactor());
			setForwardConeAngle(config.getForwardConeAngle());
			setMaxLookAheadDistance(config.getLookAheadMaxDistance());
			setMinLookAheadDistance(config.getLookAheadMinDistance());
			setCalculationStartDistance(config.getCalculationStartDistance());
		}


		public final RequestRouteOptions getRouteOptions() {
			return routeOptions;
		}

		@SuppressWarnings("UnusedReturnValue")
		public RouteAlertOptions setRouteOptions(RequestRouteOptions routeOptions) {
			if (routeOptions == null) {
				throw JalterenException.getParameterNullException("routeOptions").as(AlertsManagerException.class);
			}
			this.routeOptions = routeOptions;
			return this;
		}


		/**
		 * Must be at least 1; zero and negatives throw INVALID_TOLERANCE.
		 */
		public void setOnRouteTolerance(int onRouteTolerance) {
			if (onRouteTolerance <= 0) {
				throw new AlertsManagerException(AlertsManagerException.INVALID_TOLERANCE);
			}
			this.onRouteTolerance = onRouteTolerance;
		}


		/**
		 * Same rule as the on-route tolerance.
		 */
		public void setAtLocationTolerance(int atLocationTolerance) {
			if (atLocationTolerance <= 0) {
				throw new AlertsManagerException(AlertsManagerException.INVALID_TOLERANCE);
			}
			this.atLocationTolerance = atLocationTolerance;
		}


		public final int getOnRouteTolerance() {
			return onRouteTolerance;
		}

		public final int getAtLocationTolerance() {
			return atLocationTolerance;
		}

		public final int getRetryCount() {
			return retryCount;
		}

		/**
		 * There is no range check; any value, negatives included, is stored.
		 */
		public void setRetryCount(int retryCount) {
			this.retryCount = retryCount;
		}

		public final ParkingAlertOptions getParkingAlertOptions() {
			return parkingAlertOptions;
		}

		public RouteAlertOptions setParkingAlertOptions(ParkingAlertOptions parkingAlertOptions) {
			// The constructors leave this null, but the setter refuses null.
			if (parkingAlertOptions == null) {
				throw JalterenException.getParameterNullException("parkingAlertOptions").as(AlertsManagerException.class);
			}
			this.parkingAlertOptions = parkingAlertOptions;
			return this;
		}

		@Override
		public String toString() {
			return "options = {routeOptions: \"" + routeOptions + "\", alertInterval: \"" + interval
					+ "\", speedFactor: \"" + speedFactor + "\", onRouteTolerance: \"" + onRouteTolerance + "\", atLocationTolerance: \"" + atLocationTolerance + "\"}";
		}
	}

	/**
	 * Parking alert options: radius, maximum result count, speed factor and recurrence.
	 */
	public static class ParkingAlertOptions {
		public float speedFactor;
		public int radius;
		public int maxResultCount;
		public boolean recurring;

		/**
		 * Radius and result count must each be at least 1. The speed factor comes from the
		 * config's parking speed factor, not the general one; call setSpeedFactor afterwards to
		 * change it.
		 */
		public ParkingAlertOptions(int radius, int maxResultCount, boolean recurring) {
			setRadius(radius);
			setMaxResultCount(maxResultCount);
			setSpeedFactor(JalterenCore.getConfiguration().getAlertsManagerConfig().getParkingSpeedFactor());
			setIsRecurring(recurring);
		}

		public ParkingAlertOptions setSpeedFactor(float speedFactor) {
			if (speedFactor <= 0) {
				throw new AlertsManagerException(AlertsManagerException.INVALID_SPEED_FACTOR);
			}

			this.speedFactor = speedFactor;
			return this;
		}

		public ParkingAlertOptions setRadius(int radius) {
			if (radius <= 0) {
				throw new AlertsManagerException(AlertsManagerException.INVALID_PARKING_RADIUS);
			}

			this.radius = radius;
			return this;
		}

		public ParkingAlertOptions setMaxResultCount(int maxResultCount) {
			if (maxResultCount <= 0) {
				throw new AlertsManagerException(AlertsManagerException.INVALID_PARKING_MAX_RESULT_COUNT);
			}

			this.maxResultCount = maxResultCount;
			return this;
		}

		public ParkingAlertOptions setIsRecurring(boolean recurring) {
			this.recurring = recurring;
			return this;
		}
	}

	public static final class AlertsManagerException extends JalterenException {

		/**
		 * Codes 11000 to 11005 mark this manager's validation errors. The static block maps them
		 * to messages when the class loads.
		 */
		public static final int INVALID_ALERT_INTERVAL = 11000;
		public static final int INVALID_SPEED_FACTOR = 11001;
		public static final int INVALID_FORWARD_CONE_ANGLE = 11002;
		public static final int INVALID_TOLERANCE = 11003;
		public static final int INVALID_PARKING_RADIUS = 11004;
		public static final int INVALID_PARKING_MAX_RESULT_COUNT = 11005;

		static {
			messages.put(INVALID_ALERT_INTERVAL, "Interval is invalid.");
			messages.put(INVALID_SPEED_FACTOR, "Speed factor is invalid.");
			messages.put(INVALID_FORWARD_CONE_ANGLE, "Forward cone angle is invalid.");
			messages.put(INVALID_TOLERANCE, "Tolerance is invalid.");
			messages.put(INVALID_PARKING_RADIUS, "Parking lots radius is invalid.");
			messages.put(INVALID_PARKING_MAX_RESULT_COUNT, "Parking result max number is invalid.");
		}

		public AlertsManagerException(String message, int errorCode) {
			super(message, errorCode);
		}

		public AlertsManagerException(int errorCode) {
			super(errorCode);
		}
	}

	/**
	 * AlertOptions object specifies options used during alert creation.
	 * <p>
	 * Used for encapsulating options in {@link #createDSAlert(DSAlertOptions, AlertsManager.IDSAlertListener)}
	 * and {@link #createIncidentAlert(IncidentAlertOptions, IIncidentsAlertListener,boolean)} methods.
	 */
	@SuppressWarnings({"UnusedReturnValue", "unused"})
	public static abstract class AlertOptionsBase<T, M> {
		// T is the concrete options type, so setters chain without casts. The unchecked (T) casts
		// hold only while each subclass names itself as T, as IncidentAlertOptions does.
		public float speedFactor;
		public long interval; // recurring interval in miliseconds
		public float forwardConeAngle;
		public int maxLookAheadDistance;
		public int minLookAheadDistance;
		public int calculationStartDistance;
		public Comparator<M> comparator;
		public IFilter<M> filter;


		public AlertOptionsBase(long interval) {
			this(interval, null);
		}

		public AlertOptionsBase(long interval, IFilter<M> filter) {
			this(interval, filter, JalterenCore.getConfiguration().getAlertsManagerConfig());
		}

		// The interval is checked first, so a bad interval throws before the config is read. The
		// filter may be null. Config values pass the same checks as the setters, so a config speed
		// factor of 0 or a cone angle of 360 makes construction throw.
		public AlertOptionsBase(long interval, IFilter<M> filter, AlertsManagerConfig config) {
			setInterval(interval);
			setFilter(filter);
			setForwardConeAngle(config.getForwardConeAngle());
			setMaxLookAheadDistance(config.getLookAheadMaxDistance());
			setMinLookAheadDistance(config.getLookAheadMinDistance());
			setCalculationStartDistance(config.getCalculationStartDistance());
			setSpeedFactor(config.getSpeedFactor());
		}

		public int getMaxLookAheadDistance() {
			return maxLookAheadDistance;
		}

		// Distances are stored without range checks, and max is never compared with min.
		public void setMaxLookAheadDistance(int maxLookAheadDistance) {
			this.maxLookAheadDistance = maxLookAheadDistance;
		}

		public int getMinLookAheadDistance() {
			return minLookAheadDistance;
		}

		public void setMinLookAheadDistance(int minLookAheadDistance) {
			this.minLookAheadDistance = minLookAheadDistance;
		}

		public int getCalculationStartDistance() {
			return calculationStartDistance;
		}

		/**
		 * Set interval on which results will be returned each time, defined in seconds
		 *
		 * @param interval - how often alerts will be returned, defined in seconds
		 * @return these options
		 * @throws AlertsManagerException if interval is negative or 0.
		 */
		public T setInterval(long interval) {
			if (interval <= 0) {
				throw new AlertsManagerException(AlertsManagerException.INVALID_ALERT_INTERVAL);
			}

			// Given in seconds and stored in milliseconds: 30 becomes 30000. TimeUnit saturates at
			// Long.MAX_VALUE instead of overflowing.
			this.interval = TimeUnit.SECONDS.toMillis(interval);

			return (T) this;
		}

		/**
		 * Set speed factor used for alert timings recalculation. Must be greater than 0 or exception will be thrown.
		 *
		 * @return these options
		 * @throws AlertsManagerException if speed factor is 0 or negative
		 */
		public T setSpeedFactor(float speedFactor) {
			if (speedFactor <= 0) {
				throw new AlertsManagerException(AlertsManagerException.INVALID_SPEED_FACTOR);
			}

			this.speedFactor = speedFactor;
			return (T) this;
		}

		/**
		 * Set forward cone angle (in degrees) around the direction of movement.
		 * <p>
		 * Set value in range [1,359], otherwise exception will be thrown
		 * @param forwardConeAngle - forward cone angle in degrees
		 *
		 * @return these options
		 * @throws AlertsManagerException if angle is below 1 or above 359.
		 */
		public T setForwardConeAngle(float forwardConeAngle) {
			// Both bounds are inclusive: 1 and 359 pass, while 0.5 and 360 throw.
			if (forwardConeAngle < 1 || forwardConeAngle > 359) {
				throw new AlertsManagerException(AlertsManagerException.INVALID_FORWARD_CONE_ANGLE);
			}

			this.forwardConeAngle = forwardConeAngle;
			return (T) this;
		}

		public T setFilter(IFilter<M> filter) {
			// Null is accepted and stored as is.
			this.filter = filter;
			return (T) this;
		}

		public void setCalculationStartDistance(int calculationStartDistance) {
			this.calculationStartDistance = calculationStartDistance;
		}
	}

	@SuppressWarnings({"UnusedReturnValue", "unused"})
	public static final class IncidentAlertOptions extends AlertOptionsBase<IncidentAlertOptions, Incident> {
		/**
		 * Constructs alert options with specified interval
		 */
		public IncidentAlertOptions(long interval) {
			// Every setting other than the interval comes from the current JalterenCore alerts
			// configuration.
			super(interval);
		}

		@Override
		public String toString() {
			// The interval shown here is in milliseconds, not the seconds passed to the
			// constructor.
			return "options = {alertInterval: \"" + interval
					+ "\", speedFactor: \"" + speedFactor + "\", forwardConeAngle: \"" + forwardConeAngle + "\"}";
		}
	}

	@SuppressWarnings({"UnusedReturnValue", "unused"})
	public static final class DSAlertOptions extends AlertOptionsBase<DSAlertOptions, DangerousSlowdown> {
		/**
		 * Constructs alert options with specified interval
		 */
		public DSAlertOptions(long interval) {
			// Every setting other than the interval comes from the current JalterenCore alerts
			// configuration.
			super(interval);
		}

		@Override
		public String toString() {
			return "options = {alertInterval: \"" + interval
					+ "\", speedFactor: \"" + speedFactor + "\", forwardConeAngle: \"" + forwardConeAngle + "\"}";
		}

	}
}
