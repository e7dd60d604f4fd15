package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.TimerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * This is an incident alert which, during its execution, monitors driving conditions and alerts its client when
 * priority incidents emerge on the road ahead.  This generates a list of incidents that are going to be hit along
 * the way.
 * <p>
 * The filter and comparator options that are parameters to this alert play a critical role in ensuring that the client
 * receives only the desired list of notifications and in the correct order.  Decent default settings are provided, but
 * they can be overridden as necessary.
 */
public
class IncidentAlert
        implements ICancellable
{
	/** The maximum amount of time to remember an incident alert. */
	public static final long ALERT_STORAGE_TIME_MS = TimeUnit.MINUTES.toMillis(10);

	public final      AlertsManager.IIncidentsAlertListener listener;
	/**
	 * updateIntervalMs is a third of alertIntervalMs by integer division, e.g. 30000 gives 10000.
	 */
	public final      long                                   alertIntervalMs, updateIntervalMs;
	public final      float                                  lookAheadTime;
	public            IFilter<Incident>                      filter;
	public            Comparator<Incident>                   comparator;
	public            List<Incident>                         incidents;
	public            Timer                                  checkTimer, refreshTimer;
	public            boolean                                running;
	// Add a dynamic forward angle :
	public            float                                  lastBearing, lookAheadDistance;
	public final      int                                    speedLow, speedHigh;
	public            int                                    movementThreshold;
	public            long                                   nextUpdateTime;
	public            long                                   retryDelayMs;
	/**
	 * Stays true until the device has moved more than movementThreshold metres from
	 * anchorLocation; after that it is never set back.
	 */
	public            boolean                                waitingForMove = true;
	public            Location                               anchorLocation;
	public final      IncidentAlertAbstractIncidentLoader    incidentLoader;
	public final      IGeolocationController              geolocationController;
	public final      float                                  maxLookAhead;

	/**
	 * A map to store a record of the incidents we've sent notifications for.  This can be used to prevent duplicate
	 * notifications from being sent for the same incident.
	 */
	public final HashMap<Long, Long> alertTimes;

	/**
	 * Keeps a count of the number of times we've returned an incident in all of our reports.  This can be used to
	 * eliminate "flapping" incidents that pop-in and out of our reports from triggering unwanted notifications.
	 */
	public final Map<Long, Integer> hitCounts;

	/**
	 * Constructor for IncidentAlert
	 * 
	 * @param listener
	 * 	Alert listener.
	 * @param alertIntervalMs
	 * 	Interval between execution of blocking tasks.
	 * @param lookAheadTime
	 * 	The number of seconds of driving at current speed before an incident to trigger an alert.
	 * @param filter
	 * 	A filter to remove unwanted incidents (or {@code null} to use internal defaults)
	 * @param comparator
	 * 	A comparator to sort all of our incidents (or {@code null} to use internal defaults)
	 * @param maxLookAhead
	 * 	The maximum distance ahead to look for incidents on the road.
	 * @param geolocationController
	 * 	The broadcaster of geolocation updates; never {@code null}
	 * @param speedLow
	 * 	Lower speed bound used for the look-ahead distance.
	 * @param speedHigh
	 * 	Upper speed bound used for the look-ahead distance.
	 * @param movementThreshold
	 * 	Distance to move from the starting location before incidents are loaded.
	 * @param incidentLoader
	 * 	An incident loader to use when triggering the incidents manager.
	 */
	public
	IncidentAlert(final AlertsManager.IIncidentsAlertListener listener,
	              long alertIntervalMs,
	              float lookAheadTime, IFilter<Incident> filter, Comparator<Incident> comparator, float maxLookAhead,
	              IGeolocationController geolocationController, int speedLow, int speedHigh, int movementThreshold,
	              IncidentAlertAbstractIncidentLoader incidentLoader)
	{
		// Retry delay starts at one second and doubles per failed load up to alertIntervalMs, e.g.
		// 2000, 4000, 5000, 5000 with a 5000 interval.
		retryDelayMs = 1000;
		this.listener = listener;
		this.alertIntervalMs = alertIntervalMs;
		this.updateIntervalMs = alertIntervalMs / 3;
		this.lookAheadTime = lookAheadTime;
		this.filter = filter;
		this.comparator = comparator;
		this.alertTimes = new HashMap<Long, Long>();
		this.incidents = new ArrayList<Incident>();
		this.hitCounts = new HashMap<Long, Integer>();
		if (this.filter == null)
		{
			this.filter = IncidentUtils.getDefaultFilter();
		}

		this.incidentLoader = incidentLoader;
		this.maxLookAhead = maxLookAhead;
		this.geolocationController = geolocationController;
		// May be null; refreshIncidents then anchors on the first fix it sees.
		this.anchorLocation = this.geolocationController.getLastKnownLocation();

		this.speedLow = speedLow;
		this.speedHigh = speedHigh;
		this.movementThreshold = movementThreshold;
		
		if (this.comparator == null)
		{
			this.comparator = IncidentUtils.getAngleComparator(this.geolocationController);
		}
		// Registered so a global shutdown cancels this alert's timers and pending request.
		ShutdownRegistry.registerCancellable(this);
	}

	/**
	 * Inspects the current position (and future trajectory) against our set of known incidents.  If any are
	 * sufficiently close to being hit, then they are included in a notification.  The list is sorted according to how
	 * relevant the incidents are to the user.
	 */
	public
	static
	void updateAlerts(final IncidentAlert alert)
	{
		// Throttle: the refresh timer may call this more often, but work is done at most once per
		// updateIntervalMs.
		if (alert.nextUpdateTime > System.currentTimeMillis())
		{
			// Not reached the next update time so nothing to do yet.
			return;
		}

		alert.nextUpdateTime = System.currentTimeMillis() + alert.updateIntervalMs;

		// Keep only the incidents within the look-ahead distance for the current speed.
		final List<Incident> closeEnoughIncidents = new ArrayList<Incident>(alert.incidents.size());
		final Location lastKnownLocation = alert.geolocationController.getLastKnownLocation();
		double distance = IncidentUtils.getLookAheadPreferedDistance(alert.lookAheadTime, lastKnownLocation.getSpeed(), alert.speedHigh, alert.speedLow);
			
		for (Incident incident : alert.incidents)
		{
			double incidentDistance = incident.getDistance(new GeoPoint(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
			// Only incidents strictly nearer than the speed-based distance are kept.
			if (distance > incidentDistance)
			{
				closeEnoughIncidents.add(incident);
			}
		}

		closeEnoughIncidents.size();

		// Calculation of the lookAheadDistance depending on the bearing
		float currentBearing = alert.geolocationController.getLastKnownBearing();

		// Zero means not yet set, so the first pass starts from maxLookAhead.
		if (alert.lookAheadDistance == 0)
		{
			alert.lookAheadDistance = alert.maxLookAhead;
		}
		// Bearings are not wrapped: 359 and 1 give 358, which resets to maxLookAhead. A NaN
		// bearing matches no branch and leaves the distance unchanged.
		float deltaBearing = Math.abs(alert.lastBearing - currentBearing);

		alert.lastBearing = currentBearing;

		// Steady heading shrinks the distance, turning grows it; a delta of exactly 16 matches no
		// branch.
		if (deltaBearing <= 2)
		{
			alert.lookAheadDistance -= 2;
		}
		else if (deltaBearing < 4)
		{
			alert.lookAheadDistance -= 1;
		}
		else if (deltaBearing < 6)
		{
			alert.lookAheadDistance -= 0;
		}
		else if (deltaBearing < 8)
		{
			alert.lookAheadDistance -= 0;
		}
		else if (deltaBearing < 12)
		{
			alert.lookAheadDistance += 1;
		}
		else if (deltaBearing < 14)
		{
			alert.lookAheadDistance += 2;
		}
		else if (deltaBearing < 16)
		{
			alert.lookAheadDistance += 5;
		}
		else if (deltaBearing > 16)
		{
			alert.lookAheadDistance = alert.maxLookAhead;
		}

		// Fix of the lookahead distance
		if (alert.lookAheadDistance < 20)
			alert.lookAheadDistance = 20;
		else if (alert.lookAheadDistance > alert.maxLookAhead)
		{
			// Any value above maxLookAhead becomes maxLookAhead, so after this step the distance
			// lies between 20 and maxLookAhead.
			alert.lookAheadDistance = alert.maxLookAhead;
		}
		final String fwdAngleNewValue = "Forward angle : " + "New value = " + alert.lookAheadDistance;

		// After our general filtering, we move onto removing irrelevant incidents, e.g. those which aren't going to be hit soon etc
		final List<Incident> filteredIncidents = IncidentUtils.filterData(closeEnoughIncidents, 
				alert.geolocationController, 
				alert.lookAheadDistance,
				alert.filter, 
				alert.comparator);

		filteredIncidents.size();

		//Now filter out the incidents which have only been reported a few times (this stops flapping incidents spamming the user)
		//and those we've alerted about recently
		final List<Incident> finalIncidents = IncidentUtils.filterRecentlyAlerted(alert.alertTimes,
		                                                                          IncidentUtils.filterHot(
				                                                                          filteredIncidents,
				                                                                          alert.hitCounts));

		// The listener is called only with a non-empty list, sorted by the alert's comparator.
		if (!finalIncidents.isEmpty())
		{
			Collections.sort(finalIncidents, alert.comparator);
			alert.listener.onResult(finalIncidents);
		}
	}

	public
	static
	List<Incident> getIncidents(IncidentAlert alert)
	{
		return alert.incidents;
	}

	/** Handles a failed incident load by scheduling a retry. */
	public
	void onLoadError(Error error)
	{
		// Ignore failures that arrive after stop().
		if (!running)
		{
			// May have stopped in the mean time.
			return;
		}

		//Double the retry time and schedule a retry.
		long newRetryDelayMs = 2 * retryDelayMs;
		if (newRetryDelayMs > alertIntervalMs)
		{
			//Cap at the normal alert interval.
			newRetryDelayMs = alertIntervalMs;
		}
		retryDelayMs = newRetryDelayMs;
		// schedule() first calls cancel(), dropping both timers and any pending request.
		schedule(newRetryDelayMs);

		if (listener != null)
		{
			listener.onError(error);
		}
	}

	@Override
	public
	void cancel()
	{
		// Clearing pendingRequest lets isPending() report false, so the next refresh can load
		// again.
		if (this.incidentLoader.isPending())
		{
			//Avoid new operations starting
			this.incidentLoader.pendingRequest.cancel();
			this.incidentLoader.pendingRequest = null;
		}

		//Remove all timed events
		if (this.checkTimer != null)
		{
			this.checkTimer.cancel();
			this.checkTimer = null;
		}

		if (this.refreshTimer != null)
		{
			this.refreshTimer.cancel();
			this.refreshTimer = null;
		}
	}

	/** Stores newly loaded incidents and starts the periodic alert updates. */
	public
	void onIncidentsLoaded(List<Incident> newList)
	{
		if (!running)
		{
			// May have cancelled in the mean time.
			return;
		}

		//Reset the alert interval and schedule the next update
		retryDelayMs = 1000;
		// schedule() cancels the old refresh timer, which is recreated below.
		schedule(this.alertIntervalMs);

		// Update our data
		this.incidents = newList;

		// Now update the list of hit counts (to allow us to know which are "hot" incidents)
		// First remove the data it doesn't care about any more.
		final List<Long> currentIds = CollectionUtils.filter(new ArrayList<Long>(this.hitCounts.keySet()), new IncidentIdPredicate(this));
		// Remove hit counts whose ids the predicate rejects.
		for (Iterator<Map.Entry<Long, Integer>> it = this.hitCounts.entrySet().iterator(); it.hasNext(); )
		{
			if (!currentIds.contains(it.next().getKey()))
			{
				it.remove();
			}
		}

		// Then ensure all incidents are represented
		for (Incident i : this.incidents)
		{
			// New incidents start at a count of zero; existing counts are kept.
			if (this.hitCounts.get(i.getId()) == null)
			{
				this.hitCounts.put(i.getId(), 0);
			}
		}

		this.refreshTimer = TimerFactory.get().getTimer();
		// Fixed-rate updates; the first runs one updateIntervalMs after loading.
		this.refreshTimer.scheduleAtFixedRate(new IncidentAlertTimerTask(this), this.updateIntervalMs, this.updateIntervalMs);
	}

	public
	void refreshIncidents()
	{
		final Location lastKnownLocation = this.geolocationController.getLastKnownLocation();
		if (lastKnownLocation == null)
		{
			return;
		}
		if (this.anchorLocation == null)
		{
			this.anchorLocation = lastKnownLocation;
		}

		if (this.waitingForMove && this.anchorLocation != null)
		{
			final float threshold = this.anchorLocation.distanceTo(lastKnownLocation);
			// distanceTo is in metres; the device must move strictly farther than the threshold.
			if (threshold > this.movementThreshold)
			{
				this.waitingForMove = false;
			}
		}

		if (this.waitingForMove)
		{
			return;
		}

		//Start by checking to see if we're currently loading or not
		if (this.incidentLoader.isPending())
		{
			return;
		}

		final Location loc = this.geolocationController.getLastKnownLocation();
		if (loc == null)
		{
			// One-shot fix listener: refresh is retried once when the next fix arrives.
			this.geolocationController.addOnFixListener(new IOnGeolocationChangeListener()
			{
				public
				void onGeolocationChange(Location location)
				{
					refreshIncidents();
				}
			});

			// Do not attempt to make the trigger until there is a location.
			return;
		}

		// Trigger a reload of the incidents
		double distance = IncidentUtils.getLookAheadUnitDistance(this.lookAheadTime, loc.getSpeed(), this.speedHigh,this.speedLow);

		this.incidentLoader.loadIncidents(new GeoPoint(loc.getLatitude(), loc.getLongitude()), distance, new IncidentsManager.IIncidentsResponseListener()
		{
			public
			void onResult(List<Incident> result)
			{
				onIncidentsLoaded(result);
			}

			public
			void onError(Error error)
			{
				onLoadError(error);
			}
		});
	}

	public
	final
	void schedule(long delayMs)
	{
		cancel();
		this.checkTimer = TimerFactory.get().getTimer();
		// First run after delayMs, then every alertIntervalMs; start() passes 0 to load
		// immediately.
		this.checkTimer.scheduleAtFixedRate(new TimerTask()
			{
				public
				void run()
				{
					refreshIncidents();
				}
			}, delayMs, this.alertIntervalMs);
	}

	/**
	 * Starts this incident alert
	 */
	public
	void start()
	{
		this.running = true;
		schedule(0);
	}

	/**
	 * Stops this incident alert
	 */
	public
	void stop()
	{
		// Load callbacks check running, so a result arriving after this is ignored.
		this.running = false;

		if (this.checkTimer != null)
		{
			this.checkTimer.cancel();
		}

		if (this.refreshTimer != null)
		{
			this.refreshTimer.cancel();
		}
	}
}
