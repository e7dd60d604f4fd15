/*
 * Chooses a device bearing from two sources, preferring a location bearing under 30 seconds old
 * over a compass bearing. Each source stores its value with an elapsedRealtime timestamp; the
 * listener hears every accepted location bearing but only those compass bearings that arrive while
 * the location bearing is stale.
 */
package com.jalteren.sdk.ui.util;

import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Manages state of device bearings.
 */
public class DeviceBearingHelper {
    public interface IOnBearingHelperListener {
        void onBearingHelperChanged(float bearing);
    }

    public float compassBearing;

    public long compassTimeMillis;

    public IOnBearingHelperListener listener;

    public float locationBearing;

    public long locationTimeMillis;

    public static final long staleThresholdMillis = TimeUnit.SECONDS.toMillis(30);

    /**
     * Creates DeviceBearingHelper.
     *
     * @param listener listener, which will be notified about bearing changes
     */
    public DeviceBearingHelper(IOnBearingHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Getter for bearing.
     *
     * @return bearing of the device in degrees.
     */
    public Float getBearing() {
        long now = SystemClock.elapsedRealtime();
        // Location wins whenever it is fresh, even if a newer compass reading exists; null means
        // both bearings are 30 seconds old or more.
        if (now - locationTimeMillis < staleThresholdMillis) {
            return locationBearing;
        }
        if (now - compassTimeMillis < staleThresholdMillis) {
            return compassBearing;
        }

        return null;
    }

    /**
     * Updates bearing using compass data.
     *
     * @param bearing new bearing
     */
    public void updateCompassBearing(float bearing) {
        this.compassTimeMillis = SystemClock.elapsedRealtime();
        this.compassBearing = bearing;
        // Holds back compass updates while a fresh location bearing exists, so the listener does
        // not switch between sources.
        if (SystemClock.elapsedRealtime() - locationTimeMillis > staleThresholdMillis) {
            this.listener.onBearingHelperChanged(this.compassBearing);
        }
    }

    /**
     * Updates bearing using location data.
     *
     * @param location device location
     */
    public void updateLocationBearing(Location location) {
        if (location == null || !location.hasBearing()) {
            return;
        }
        long locationTimeAgo;
        // From Jelly Bean MR1 the fix age uses the monotonic elapsed-realtime clock; earlier
        // versions compare wall-clock time with the fix time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            locationTimeAgo = TimeUnit.NANOSECONDS.toMillis(elapsedRealtimeNanos - location.getElapsedRealtimeNanos());
        } else {
            locationTimeAgo = System.currentTimeMillis() - location.getTime();
        }
        if (locationTimeAgo < staleThresholdMillis) {
            // Back-dates the timestamp to when the fix was taken: a fix 5 s old at elapsedRealtime
            // 100000 stores 95000, so it turns stale at 125000.
            this.locationTimeMillis = SystemClock.elapsedRealtime() - locationTimeAgo;
            this.locationBearing = location.getBearing();
            this.listener.onBearingHelperChanged(this.locationBearing);
        }
    }
}
