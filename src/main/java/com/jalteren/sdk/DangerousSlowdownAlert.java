/*
 * Polls on a timer for dangerous slowdowns around the device and passes the relevant ones to a
 * listener. start() sets running and schedules queryDangerousSlowdowns at once and then every
 * refreshIntervalMs. A query waits until the device has moved away from its starting point and has
 * a fix, then asks the holder's slowdowns manager for a radius around the current position.
 * Responses go to handleSlowdowns, which resets the backoff, re-arms the timer and filters by
 * look-ahead distance, bearing and earlier alerts before sorting. Failures go to handleError,
 * which retries with a doubling delay; running, the single timer and retryDelay are the state
 * these paths share.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.TimerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Refresh alerts for dangerous slowdowns, based on currently available information.
 */
public class DangerousSlowdownAlert implements ICancellable {

    public final long refreshIntervalMs;
    /**
     * Backoff delay in ms; reset to 1000 by each successful response and doubled by each error,
     * capped at refreshIntervalMs.
     */
    public long retryDelay = 1000;
    public final AlertsManager.IDSAlertListener listener;
    public final float lookAheadFactor;
    public final int lookAheadMax;
    public final int lookAheadMin;
    public Timer timer;
    public Comparator<DangerousSlowdown> comparator;

    /**
     * Used by filterRecentlyAlerted to hold back slowdowns already reported.
     */
    public final HashMap<Long, Long> alertedIds;

    public final IGeolocationController geolocationController;

    public final float searchRadius;
    public final DangerousSlowdownsHolder client;

    public Location lastLocation;
    public int locationThresholdMeters; // in meters
    /**
     * Starts true and is only ever set false, once the device has moved more than
     * locationThresholdMeters from lastLocation; while it is true, queries are skipped.
     */
    public boolean nearOrigin = true;

    public boolean running;

    /**
     * Volatile because the timer thread sets it and the fix callback, which may run on another
     * thread, clears it. It keeps repeated timer ticks without a fix from adding more than one
     * pending fix listener.
     */
    private volatile boolean fixListenerPending;

    /**
     * When no comparator is given, the default is built from the bearing and location known at
     * construction and is not rebuilt later. The object registers itself with ShutdownRegistry as
     * a cancellable.
     */
    public DangerousSlowdownAlert(final AlertsManager.IDSAlertListener listener,
                                  final long refreshIntervalMs,
                                  final float lookAheadFactor,
                                  final Comparator<DangerousSlowdown> comparator,
                                  final float searchRadius,
                                  final IGeolocationController geolocationController,
                                  final int lookAheadMinimum,
                                  final int lookAheadMaximum,
                                  int locationThresholdMeters,
                                  final DangerousSlowdownsHolder client) {

        this.listener = listener;
        this.refreshIntervalMs = refreshIntervalMs;
        this.lookAheadFactor = lookAheadFactor;
        this.comparator = comparator;
        alertedIds = new HashMap<Long, Long>();
        this.client = client;
        this.searchRadius = searchRadius;
        this.geolocationController = geolocationController;
        // This is the origin that queryDangerousSlowdowns measures movement from.
        lastLocation = this.geolocationController.getLastKnownLocation();
        lookAheadMin = lookAheadMinimum;
        lookAheadMax = lookAheadMaximum;
        this.locationThresholdMeters = locationThresholdMeters;

        if (this.comparator == null) {
            this.comparator = DangerousSlowdownBearingUtils.bearingComparator(this.geolocationController.getLastKnownBearing(), this.geolocationController.getLastKnownLocation());
        }

        ShutdownRegistry.registerCancellable(this);
    }

    /**
     * The delay doubles before use, so with refreshIntervalMs 5000, successive errors retry after
     * 2000, 4000 and then 5000 ms. Only the reschedule checks running, so the listener still hears
     * errors that arrive after stop().
     */
    public void handleError(final Error error) {
        this.retryDelay *= 2;
        final long refreashInterval = refreshIntervalMs;
        if (retryDelay > refreashInterval) {
            retryDelay = refreashInterval;
        }

        if (running) {
            scheduleRefresh(retryDelay);
        }

        final IDataResponseListener current = listener;
        if (current != null) {
            current.onError(error);
        }
    }

    /**
     * Responses are ignored after stop(). A response re-arms the timer for a full interval from
     * now before filtering, so the next query is refreshIntervalMs away even when nothing is
     * delivered.
     */
    public void handleSlowdowns(final List<DangerousSlowdown> incidents) {
        if (!running) {
            return;
        }

        retryDelay = 1000;
        scheduleRefresh(refreshIntervalMs);

        final List<DangerousSlowdown> filteredIncidents = new ArrayList<DangerousSlowdown>(incidents.size());
        final Location location = geolocationController.getLastKnownLocation();
        final double lookAheadDistance = IncidentUtils.getLookAheadPreferedDistance(lookAheadFactor, location.getSpeed(), lookAheadMax, lookAheadMin);
        for (final DangerousSlowdown incident : incidents) {
            final GeoPoint loc = new GeoPoint(location.getLatitude(), location.getLongitude());
            // Only slowdowns closer to the current position than the look-ahead distance pass this
            // first filter.
            if (lookAheadDistance > incident.getDistance(loc)) {
                filteredIncidents.add(incident);
            }
        }

        final List<DangerousSlowdown> bearingInDirectionIncidents = DangerousSlowdownBearingUtils.filterByBearing(
                filteredIncidents, geolocationController, searchRadius, comparator);

        final List<DangerousSlowdown> filteredResult = IncidentUtils.filterRecentlyAlerted(alertedIds, bearingInDirectionIncidents);

        // When the three filters leave nothing, the listener gets no callback at all rather than
        // an empty list.
        if (filteredResult.isEmpty()) {
            return;
        }

        // Sorting uses the same comparator that was passed to the bearing filter.
        Collections.sort(filteredResult, comparator);
        listener.onResult(filteredResult);
    }

    public void queryDangerousSlowdowns() {

        if (nearOrigin) {
            if (lastLocation != null) {
                // distanceTo returns metres, the same unit as locationThresholdMeters.
                if (lastLocation.distanceTo(geolocationController.getLastKnownLocation()) > locationThresholdMeters) {
                    nearOrigin = false;
                }
            }
        }

        if (nearOrigin) {
            return;
        }

        final Location location = geolocationController.getLastKnownLocation();
        if (location == null) {
            // query again once a location fix is available
            if (fixListenerPending) {
                return;
            }
            fixListenerPending = true;
            geolocationController.addOnFixListener(new IOnGeolocationChangeListener() {

                @Override
                public void onGeolocationChange(final Location newLocation) {
                    fixListenerPending = false;
                    queryDangerousSlowdowns();
                }
            });
            return;
        }

        final GeoPoint center = new GeoPoint(location.getLatitude(), location.getLongitude());
        // The query radius comes from a different IncidentUtils method than the look-ahead
        // distance used to filter the results in handleSlowdowns.
        final double radius = IncidentUtils.getLookAheadUnitDistance(lookAheadFactor, location.getSpeed(), lookAheadMax, lookAheadMin);
        final DangerousSlowdownsManager.IDangerousSlowdownsResponseListener responseListener = new DangerousSlowdownsManager.IDangerousSlowdownsResponseListener() {

            @Override
            public void onResult(final List<DangerousSlowdown> incidents) {
                handleSlowdowns(incidents);
            }

            @Override
            public void onError(final Error error) {
                handleError(error);
            }
        };
        final DangerousSlowdownsManager.DangerousSlowdownsRadiusOptions options = new DangerousSlowdownsManager.DangerousSlowdownsRadiusOptions(
                center, radius);
        // Results and errors come back through the anonymous listener into handleSlowdowns and
        // handleError, wrapped together with the holder in a DangerousSlowdownsCopyListener.
        client.slowdownsManager.getDangerousSlowdownsInRadius(options,
                new DangerousSlowdownsCopyListener(client, responseListener));
    }

    @Override
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Cancelling first keeps at most one timer alive. The task first runs after initialDelay and
     * then every refreshIntervalMs at a fixed rate, so the 0 passed by start() queries
     * immediately.
     */
    public final void scheduleRefresh(final long initialDelay) {
        cancel();
        timer = TimerFactory.get().getTimer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                queryDangerousSlowdowns();
            }
        }, initialDelay, refreshIntervalMs);
    }

    public void start() {
        running = true;
        scheduleRefresh(0);
    }

    /**
     * Clearing running makes handleSlowdowns drop any response still in flight and stops
     * handleError from rescheduling.
     */
    public void stop() {
        running = false;

        if (timer != null) {
            timer.cancel();
        }
    }

    private static final long ALERT_EXPIRATION_INTERVAL_MS = TimeUnit.MINUTES.toMillis(10);

}
