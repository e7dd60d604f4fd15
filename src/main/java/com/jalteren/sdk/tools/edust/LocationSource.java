package com.jalteren.sdk.tools.edust;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.jalteren.sdk.utils.UserPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Hands one location stream to many listeners. The request uses the most accurate priority and the
 * shortest interval any listener asked for, and updates stop once no listener remains.
 */
public class LocationSource extends LocationCallback implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  /**
   * The LocationApiWrapper
   */
  public static class LocationApiWrapper {
    /**
     * Builds the api client
     * 
     * @param context The context
     * @return The api client
     */
    public GoogleApiClient getClient(Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
      GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
      builder.addConnectionCallbacks(connectionCallbacks);
      builder.addOnConnectionFailedListener(connectionFailedListener);
      builder.addApi(LocationServices.API);

      return builder.build();
    }
  }

  public interface ILocationListener {
    /**
     * Called when the location changes
     * 
     * @param location The location
     */
    void onLocationChanged(Location location); 
  }

  public enum LocationPriority {
    NO_POWER(LocationRequest.PRIORITY_NO_POWER),

    LOW_POWER(LocationRequest.PRIORITY_LOW_POWER),

    BALANCED_POWER_ACCURACY(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),

    HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY);

    public final int priority;

    LocationPriority(int priority) {
      this.priority = priority;
    }

    /**
     * Maps a raw request priority back to the enum. Any other value returns null, so callers must
     * accept null.
     */
    public static LocationPriority resolvePriority(int priority) {
      switch (priority) {
        case LocationRequest.PRIORITY_HIGH_ACCURACY:
          return HIGH_ACCURACY;
        case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
          return BALANCED_POWER_ACCURACY;
        case LocationRequest.PRIORITY_LOW_POWER:
          return LOW_POWER;
        case LocationRequest.PRIORITY_NO_POWER:
          return NO_POWER;
        default:
          return null;
      }
    }

    public int getPriority() {
      return priority;
    }
  }

  public static final class LocationParameters {
    public final LocationPriority priority;
    public final long interval;

    public LocationParameters(LocationPriority priority, long interval) {
      this.priority = priority;
      this.interval = interval;
    }
  }

  /**
   * This is the floor in highestPriority(). With no listeners, or only NO_POWER ones, the request
   * stays at this priority.
   */
  public static final LocationPriority defaultPriority = LocationPriority.NO_POWER;

  // update interval of the location updates in ms
  public static final long updateInterval = TimeUnit.SECONDS.toMillis(5);

  // fastest update interval for location updates in ms
  public static final long fastestInterval = TimeUnit.SECONDS.toMillis(1);

  public final LocationApiWrapper apiWrapper;
  public final GoogleApiClient client;
  public final LocationRequest locationRequest;
  public final Context context;
  /**
   * Keys are weak, so a listener reachable only through this map can be collected and drops out
   * without removeLocationListener. The synchronized wrapper covers single calls; iterating it
   * needs a lock on the map itself.
   */
  public final Map<ILocationListener, LocationParameters> listeners;

  @SuppressLint("StaticFieldLeak")
  public static LocationSource instance = null;

  /**
   * Returns the singleton instance of the location service
   * 
   * @param context The context
   * @return The location service instance
   */
  public static LocationSource getInstance(Context context) {
    // The outer check skips the lock once the instance exists. The inner check stops two racing
    // first callers from each building one. Only the first caller's context is ever used.
    if (instance == null) {
      synchronized (LocationSource.class) {
        if (instance == null) {
          instance = new LocationSource(context, null);
        }
      }
    }

    return instance;
  }

  /**
   * Creates the location source
   * 
   * @param context The context
   * @param wrapper The {@link com.jalteren.sdk.tools.edust.LocationSource.LocationApiWrapper}
   */
  public LocationSource(Context context, LocationApiWrapper wrapper) {
    // Only the application context is kept, so the static instance does not hold on to an
    // Activity.
    this.context = context.getApplicationContext();

    // Load user preferences
    UserPreferences.load(this.context);

    // A null wrapper selects the default; passing one lets the client be substituted.
    this.apiWrapper = wrapper == null ? new LocationApiWrapper() : wrapper;
    this.listeners = Collections.synchronizedMap(new WeakHashMap<ILocationListener, LocationParameters>());
    this.client = apiWrapper.getClient(this.context, this, this);

    // The request starts from defaultPriority, updateInterval (5000 ms) and fastestInterval (1000
    // ms).
    locationRequest = LocationRequest.create();
    locationRequest.setPriority(defaultPriority.getPriority());
    locationRequest.setInterval(updateInterval);
    locationRequest.setFastestInterval(fastestInterval);
  }

  /**
   * Connects to the play services api and starts location updates, but only if there are registered listeners
   */
  public final synchronized void refreshLocationUpdates() {
    // if there are not listeners, just pause the location services if they are running
    if (listeners.size() == 0) {
      // Stopping happens only while the client is active, so an empty map on an idle source does
      // nothing.
      if (isClientActive()) {
        stopLocationUpdates();

        // disconnect the client
        client.disconnect();
      }
    } else if (!isClientActive()) {
      // if the client is inactive reset the location request to use location updates with the highest priority
      locationRequest.setPriority(highestPriority());

      // connecting the api client will start updates in onConnected()
      client.connect();
    } else {
      // client is active, just adjust the current settings
      adjustRequest();
    }
  }

  /**
   * Attaches a {@link com.jalteren.sdk.tools.edust.LocationSource.ILocationListener} to the location updates stream
   *
   * @param listener to be called when the location changes
   * @param priority to request location updates with
   * @param interval at which location updates are requested
   */
  public synchronized void addLocationListener(ILocationListener listener, LocationPriority priority, long interval) {
    // A null listener is not stored, but the refresh still runs. Adding the same listener again
    // replaces its parameters.
    if (listener != null) {
      listeners.put(listener, new LocationParameters(priority, interval));
    }

    refreshLocationUpdates();
  }

  /**
   * Changes the location updates stream to use the settings specified in all the active listeners
   */
  public final synchronized void adjustRequest() {

    int currentPriority = locationRequest.getPriority();
    int highestPriority = highestPriority();
    long currentInterval = locationRequest.getInterval();
    // Listener intervals can only shorten this value. Listeners asking 10000 ms and 2000 ms give
    // 2000 ms, while a lone 10000 ms listener still gives 5000 ms.
    long smallestInterval = updateInterval;

    for (Map.Entry<ILocationListener, LocationParameters> entry : listeners.entrySet()) {
      if (entry == null || entry.getValue() == null) {
        // skip entries without parameters
        continue;
      }

      // find the location request with the smallest interval
      final long interval = entry.getValue().interval;
      if (interval < smallestInterval) {
        smallestInterval = interval;
      }
    }

    LocationPriority.resolvePriority(highestPriority);
    LocationPriority.resolvePriority(currentPriority);

    // Restarts only on a real change. A refresh follows every location result, so an unchanged
    // request is left alone.
    if (highestPriority != currentPriority || smallestInterval != currentInterval) {
      // stop and restart with the new settings
      stopLocationUpdates();
      // The request is changed only while updates are stopped, then restarted with the new values.
      locationRequest.setPriority(highestPriority);
      locationRequest.setInterval(smallestInterval);
      startLocationUpdates();
    }
  }

  /**
   * Finds and returns the highest priority (the priority with the highest accuracy and therefore power) in any of the
   * active listeners and returns that priority as an int that can be set to a {@link
   * com.google.android.gms.location.LocationRequest}.
   * 
   * @return The priority to be set on the current location request
   */
  public final int highestPriority() {
    // Order from lowest to highest: NO_POWER, LOW_POWER, BALANCED_POWER_ACCURACY, HIGH_ACCURACY. A
    // listener can only raise the result, and a null priority is ignored. LOW_POWER plus
    // BALANCED_POWER_ACCURACY listeners give BALANCED_POWER_ACCURACY.
    LocationPriority highestPriority = defaultPriority;

    for (Map.Entry<ILocationListener, LocationParameters> entry : listeners.entrySet()) {

      // any null elements in the map are ignored
      if (entry == null || entry.getValue() == null) {
        continue;
      }

      LocationPriority currentPriority = entry.getValue().priority;

      // Nothing ranks above HIGH_ACCURACY, so the scan stops early.
      if (currentPriority == LocationPriority.HIGH_ACCURACY) {
        highestPriority = currentPriority;

        // found the highest priority
        break;
      } else if ((currentPriority == LocationPriority.BALANCED_POWER_ACCURACY
              && highestPriority != LocationPriority.BALANCED_POWER_ACCURACY)
          || (currentPriority == LocationPriority.LOW_POWER && highestPriority == LocationPriority.NO_POWER)) {

        highestPriority = currentPriority;
      }
    }

    return highestPriority.getPriority();
  }

  /**
   * Either of two client states counts as active here, while start and stop check only client.isConnected().
   */
  public final boolean isClientActive() {
    return client.isConnected() || client.isConnecting();
  }

  /**
   * Starts the location updates
   */
  public final synchronized void startLocationUpdates() {
    String message = "Starting location updates. priority: " + LocationPriority.resolvePriority(locationRequest.getPriority());

    // Without client.isConnected() the call does nothing; onConnected calls this again once connected.
    if (client.isConnected()) {
      LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, this, Looper.myLooper());
    }
  }

  /**
   * Stops listening for location updates
   */
  public final synchronized void stopLocationUpdates() {
    if (!client.isConnected()) {
      return;
    }

    LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(this);
  }

  @Override
  public void onConnectionSuspended(int i) {

  }

  @Override
  public void onLocationResult(LocationResult locationResult) {
    locationResult.getLastLocation();
    Location location = locationResult.getLastLocation();

    // A null location reaches no listener, but the refresh below still runs.
    if (location != null) {
      LocationPriority.resolvePriority(locationRequest.getPriority());

      // distribute the location to all listeners
      List<ILocationListener> snapshot;
      synchronized (listeners) {
        snapshot = new ArrayList<ILocationListener>(listeners.keySet());
      }
      for (ILocationListener listener : snapshot) {
        listener.onLocationChanged(location);
      }
    }

    // Each result triggers a refresh, so removed or collected listeners change or stop the request
    // at the next fix.
    refreshLocationUpdates();
  }

  @Override
  public void onConnected(Bundle bundle) {
    startLocationUpdates();
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    connectionResult.getErrorMessage();
  }

  /**
   * Removes the {@link com.jalteren.sdk.tools.edust.LocationSource.ILocationListener} to the location updates stream
   * 
   * @param listener to be called when the location changes
   */
  public synchronized void removeLocationListener(ILocationListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }

    refreshLocationUpdates();
  }
}
