/*
 * Raises a parking alert near the end of a route: onRouteProgress fires once when the remaining
 * distance falls within a speed-dependent look-ahead distance. searchParking then asks the parking
 * manager for parking within the configured radius of origin. Results and errors go to the
 * callback, and when the options are recurring, a timer repeats the search every refreshInterval.
 * The instance registers itself for shutdown, which stops the timer, cancels any pending request
 * and clears triggered.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.config.AlertsManagerConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.utils.TimerFactory;

import java.util.Timer;

public class ParkingAlert implements Shutdownable {
    /**
     * Look-ahead bounds read from the alerts configuration and passed to IncidentUtils together
     * with the speed factor and current speed.
     */
    public final int maxLookAhead;
    public final int minLookAhead;
    public final AlertsManager.ParkingAlertOptions options;
    public final AlertsManager.RouteAlertCallback callback;
    public long refreshInterval;
    public final ParkingManager parkingManager;
    /**
     * Set by the first qualifying progress update and cleared by shutdown; rescheduleSearch only
     * starts a timer while it is true.
     */
    public boolean triggered;
    public GeoPoint origin;
    public Timer timer;
    public ICancellable pendingRequest;

    public ParkingAlert(AlertsManager.ParkingAlertOptions options, AlertsManager.RouteAlertCallback callback, GeoPoint origin) {
        this(options, callback, origin, JalterenCore.getAlertsManager(),
                JalterenCore.getParkingManager(), JalterenCore.getConfiguration().getAlertsManagerConfig());
    }

    public ParkingAlert(AlertsManager.ParkingAlertOptions options, AlertsManager.RouteAlertCallback callback, GeoPoint origin,
                 AlertsManager alertsManager, ParkingManager parkingManager, AlertsManagerConfig alertsManagerConfig) {
        this.options = options;
        this.callback = callback;
        this.refreshInterval = alertsManager.getConfiguration().getParkingRefreshInterval();
        this.parkingManager = parkingManager;
        this.origin = origin;
        minLookAhead = alertsManagerConfig.getLookAheadMinDistance();
        maxLookAhead = alertsManagerConfig.getLookAheadMaxDistance();
        ShutdownRegistry.register(this);
    }

    public void onRouteProgress(RouteAlert alert, Location lastLocation) {
        // Triggers when the remaining distance is at or below the look-ahead distance, e.g. 400
        // remaining with a 500 look-ahead triggers; later calls do nothing once triggered is set.
        if (!triggered &&
                alert.getRemainingDistance() -
                        IncidentUtils.getLookAheadPreferedDistance(options.speedFactor, lastLocation.getSpeed(), minLookAhead, maxLookAhead) - 0 <= 0) {
            triggered = true;
            searchParking();
        }
    }

    public void searchParking() {
        // Only one request is in flight at a time; a call made while one is pending only reschedules
        // the recurring timer.
        if (pendingRequest != null) {
            rescheduleSearch();
            return;
        }

        pendingRequest = parkingManager.getParkingInfoInRadius(new ParkingManager.ParkingRadiusOptions(origin, options.radius)
                .setOutputFields(255)
                .setParkingType(3).setLimit(options.maxResultCount),
                new ParkingManager.IParkingInfoResponseListener() {
                    @Override
                    public void onResult(ParkingInfo result) {
                        // Clearing the pending request lets the next timer run start a new search.
                        pendingRequest = null;
                        if (callback != null) {
                            callback.onParkingAlert(result);
                        }
                    }

                    @Override
                    public void onError(Error lastError) {
                        pendingRequest = null;
                        if (callback != null) {
                            callback.onParkingError(lastError);
                        }
                    }
                });

        rescheduleSearch();
    }

    /**
     * Cancels any existing timer first, so at most one refresh is scheduled. Each
     * ParkingRefreshTask calls searchParking, which reschedules again, forming the repeat cycle.
     */
    private synchronized void rescheduleSearch() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (triggered && options.recurring) {
            timer = TimerFactory.get().getTimer();
            timer.schedule(new ParkingRefreshTask(this), refreshInterval);
        }
    }

    @Override
    public void shutdown() {
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        triggered = false;
    }
}
