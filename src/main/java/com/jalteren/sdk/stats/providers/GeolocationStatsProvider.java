/*
 * Reports the latest fused location in each snapshot. start, when the monitor allows location,
 * activates a lazily created FusedGeolocationSource at the no-power priority, which delivers fixes
 * only when another client requests them. The inner listener stores each update, and snapshot
 * reads the last stored one. stop deactivates the source and drops both the source and the
 * listener.
 */
package com.jalteren.sdk.stats.providers;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import com.google.android.gms.location.LocationRequest;
import com.jalteren.sdk.geolocation.FusedGeolocationSource;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.telephony.CallStateTracker;
import com.jalteren.sdk.telephony.CellStats;
import com.jalteren.sdk.telephony.ConnectivityMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeolocationStatsProvider extends StatsProvider {
  public static final Logger logger =
      LoggerFactory.getLogger(GeolocationStatsProvider.class);

  public LocationListener listener = new LocationListener();
  public FusedGeolocationSource geolocation;

  public GeolocationStatsProvider(Context context, ConnectivityMonitor telephony,
                                  CallStateTracker phoneInfo) {
    super(context, telephony, phoneInfo);
  }

  @Override
  public void start() {
    if (telephony.isLocationAllowed()) {
      if (geolocation == null) {
        geolocation = new FusedGeolocationSource(context, "stats");
      }
      geolocation.setPriority(Integer.valueOf(LocationRequest.PRIORITY_NO_POWER));
      geolocation.activate(listener);
    }
  }

  @Override
  public void stop() {
    if (geolocation != null) {
      geolocation.deactivate();
      geolocation = null;
      listener = null;
    }
  }

  @Override
  public void snapshot(final CellStats stats) {
    // Without a listener (after stop) or before any fix, every value is 0 and the latency is -1.
    Location location = listener == null ? null : listener.getLocation();

    double latitude = location == null ? 0.0 : location.getLatitude();
    double longitude = location == null ? 0.0 : location.getLongitude();
    float horizontalAccuracy = location == null ? (float) 0.0 : location.getAccuracy();
    float verticalAccuracy = (float) 0.0;
    // Meters per second to miles per hour
    float speed = location == null || !location.hasSpeed() ?
                      (float) 0.0 : location.getSpeed() * 2.2369363F;
    double altitude = location == null || !location.hasAltitude() ? 0.0 : location.getAltitude();
    float bearing = location == null || !location.hasBearing() ?
                        (float) 0.0 : location.getBearing();
    // Latency is in nanoseconds on the elapsed-realtime clock for API 17 and up, and in wall-clock
    // milliseconds below that. A fix 2 s old gives 2000000000 or 2000.
    long gpsLatency = -1;
    if (location != null) {
      gpsLatency = Build.VERSION.SDK_INT >= 17 ?
                       SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos() :
                       System.currentTimeMillis() - location.getTime();
    }

    stats.put("lat", latitude);
    stats.put("lon", longitude);
    stats.put("ha", horizontalAccuracy);
    // va is written only on API 26 and up, where vertical accuracy exists, and is 0 without a
    // location.
    if (Build.VERSION.SDK_INT >= 26) {
      verticalAccuracy = location != null ? location.getVerticalAccuracyMeters() : verticalAccuracy;
      stats.put("va", verticalAccuracy);
    }
    stats.put("sp", speed);
    stats.put("alt", altitude);
    stats.put("ber", bearing);
    stats.put("la", gpsLatency);
  }

  public class LocationListener implements IOnGeolocationChangeListener {
    public Location location;

    public Location getLocation() {
      return location;
    }

    @Override
    public final void onGeolocationChange(Location location) {
      logger.debug("Location update published to stats provider.");
      // Each update overwrites the last, so only the most recent location is kept.
      this.location = location;
    }
  }
}
