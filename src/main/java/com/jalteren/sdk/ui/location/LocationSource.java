/*
 * Supplies device location updates from Play services to any number of registered listeners, which
 * are held through weak references. Each listener asks for a priority and an interval, and these
 * are merged into one shared request that uses the highest priority and the smallest interval. The
 * client connects when the first listener is added and disconnects once no listeners remain. Each
 * fix is stored in a static field, sent to a snapshot of the listeners and saved as JSON in user
 * preferences, and then the connection and request are checked again. It can also ask Play
 * services to check the device location settings and, when needed, show the system prompt on an
 * activity.
 */
package com.jalteren.sdk.ui.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies the current device location to registered listeners.
 */
public class LocationSource extends LocationCallback implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    public static final Logger logger = LoggerFactory.getLogger(LocationSource.class);

    public static final long DEFAULT_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);
    public static final long FASTEST_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1);
    public static final LocationPriority DEFAULT_PRIORITY = LocationPriority.NO_POWER;

    /**
     * Shared instance created lazily by getInstance; it holds only the application context, so it
     * does not keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    public static LocationSource instance;
    /**
     * Most recent fix, written by onLocationResult before listeners are notified and read by
     * getLastLocation.
     */
    public static Location lastLocation;

    public final LocationApiWrapper apiWrapper;
    public final Context context;
    public final GoogleApiClient client;
    public final LocationRequest locationRequest;
    /**
     * Keys are weak, so a listener that nothing else references can drop out without
     * removeLocationListener; the next updateConnection then sees the smaller size. Iterating the
     * synchronized wrapper needs a lock on the map itself.
     */
    public final Map<ILocationListener, LocationParameters> listeners;

    public LocationSource(Context context)
    {
        this(context, null);
    }

    public LocationSource(Context context, LocationApiWrapper apiWrapper)
    {
        // Keeping the application context means the static instance never pins the caller's
        // activity or service.
        this.context = context.getApplicationContext();
        // The static last-location helpers read and write through UserPreferences, which is loaded
        // here with the application context.
        UserPreferences.load(this.context);

        // A null wrapper falls back to the default one, which calls Play services directly;
        // callers can pass another wrapper in its place.
        this.apiWrapper = apiWrapper != null ? apiWrapper : new LocationApiWrapper();
        this.listeners = Collections.synchronizedMap(new WeakHashMap<ILocationListener, LocationParameters>());
        // This object is registered as both connection callback and failure listener, so
        // onConnected and onConnectionFailed arrive here.
        this.client = this.apiWrapper.getClient(this.context, this, this);

        // This one request object is changed in place by updateConnection and
        // updateLocationParameters. It starts at NO_POWER with a 5000 ms interval and a 1000 ms
        // fastest interval.
        this.locationRequest = LocationRequest.create();
        this.locationRequest.setPriority(DEFAULT_PRIORITY.getPriority());
        this.locationRequest.setInterval(DEFAULT_INTERVAL_MS);
        this.locationRequest.setFastestInterval(FASTEST_INTERVAL_MS);
    }

    /**
     * Double-checked lazy creation; only the first caller's context is used, and any context
     * passed in later is ignored.
     */
    public static LocationSource getInstance(Context context)
    {
        if(instance == null)
        {
            synchronized(LocationSource.class)
            {
                if(instance == null)
                {
                    instance = new LocationSource(context);
                }
            }
        }

        return instance;
    }

    public static Location getLastLocation()
    {
        return getLastLocation(false);
    }

    /**
     * Falls back to the saved location only when there is no live fix yet and the caller asks for
     * it.
     */
    public static Location getLastLocation(boolean loadFromSettings)
    {
        if(lastLocation == null && loadFromSettings)
        {
            return loadLastLocationFromSettings();
        }

        return lastLocation;
    }

    /**
     * Needs getInstance to have run, because the default point comes from instance. A saved
     * "last_location" preference wins; otherwise the default point from resources, stamped with
     * the current time, is serialized as the fallback and then read back.
     */
    public static Location loadLastLocationFromSettings()
    {
        Location location = new Location("last_location");
        GeoPoint defaultLoc = instance.getDefaultLocation();
        location.setLatitude(defaultLoc.getLatitude());
        location.setLongitude(defaultLoc.getLongitude());
        location.setTime(new Date().getTime());

        Gson gson = new Gson();
        String lastLocationJson = UserPreferences.getStringSetting("last_location",
                gson.toJson(new LastLocation(location)));
        return gson.fromJson(lastLocationJson, LastLocation.class).toLocation();
    }

    /**
     * A null location is ignored; otherwise the previous saved value is overwritten.
     */
    public static void saveLastLocation(Location location)
    {
        if(location != null)
        {
            Gson gson = new Gson();
            UserPreferences.setStringSetting("last_location", gson.toJson(new LastLocation(location)));
        }
    }

    public void addLocationListener(ILocationListener listener)
    {
        addLocationListener(listener, DEFAULT_PRIORITY, DEFAULT_INTERVAL_MS);
    }

    /**
     * Adding the same listener again replaces its parameters, because the map keys on the
     * listener. A null listener is not stored, but the connection is still re-evaluated.
     */
    public synchronized void addLocationListener(ILocationListener listener, LocationPriority priority,
            long intervalMs)
    {
        if(listener != null)
        {
            this.listeners.put(listener, new LocationParameters(priority, intervalMs));
        }

        updateConnection();
    }

    public synchronized void removeLocationListener(ILocationListener listener)
    {
        if(listener != null)
        {
            this.listeners.remove(listener);
        }

        updateConnection();
    }

    /**
     * Returns null without any check when the GPS provider is already on. Otherwise it checks the
     * settings against a one-off request with the given raw priority, and the completion listener
     * reacts to the failure status.
     */
    public final Task<LocationSettingsResponse> requestLocationSettings(final Activity activity, int priority)
    {
        // Nothing to check when GPS is already enabled.
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            return null;
        }

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(priority);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest settingsRequest = builder.build();

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this.context)
                .checkLocationSettings(settingsRequest);
        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>()
        {
            @Override public void onComplete(Task<LocationSettingsResponse> task)
            {
                try
                {
                    // getResult throws ApiException when the check fails; on success the response
                    // is not used and nothing else happens.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                }
                catch(ApiException ex)
                {
                    switch(ex.getStatusCode())
                    {
                        case LocationSettingsStatusCodes.SUCCESS:
                        {
                            // Connects the shared client when the exception's status code equals
                            // SUCCESS.
                            LocationSource.this.client.connect();
                            break;
                        }
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        {
                            try
                            {
                                ResolvableApiException resolvable = (ResolvableApiException) ex;
                                // Shows the system settings dialog on the activity; its answer
                                // returns to that activity's result callback with request code 1.
                                resolvable.startResolutionForResult(activity, 1);
                            }
                            catch(IntentSender.SendIntentException ignored)
                            {
                                logger.error("PendingIntent unable to execute request.");
                            }

                            break;
                        }
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        {
                            logger.error("Location settings are inadequate, and cannot be " +
                                    "fixed here. Dialog not created.");

                            break;
                        }
                    }
                }
            }
        });
        return result;
    }

    /**
     * Checks the device's location settings for the specified priority, prompting the user if the settings
     * are not valid.
     *
     * @param activity the activity context
     * @param priority the priority to test the settings with
     * @return the settings check task, or null if GPS is already enabled
     */
    public Task<LocationSettingsResponse> checkLocationSettings(final Activity activity, LocationPriority priority)
    {
        return requestLocationSettings(activity, priority.getPriority());
    }

    /**
     * Connect/disconnect and set priority/interval as needed.
     */
    public final synchronized void updateConnection()
    {
        // With no listeners left, updates stop and the client disconnects; this also covers a
        // client that is still connecting, because isConnected counts that as connected.
        if(this.listeners.size() == 0)
        {
            if(isConnected())
            {
                logger.debug("Disconnecting");
                stopLocationUpdates();
                this.client.disconnect();
                logger.debug("Disconnected");
            }
        }
        else if(!isConnected())
        {
            logger.debug("Connecting");
            // Only the priority is refreshed before connecting; onConnected then starts updates
            // with the shared request, and later fixes trigger updateLocationParameters to adjust
            // the interval.
            this.locationRequest.setPriority(getHighestPriority());
            this.client.connect();
        }
        else
        {
            // Already connected or connecting, so only the request parameters may need to change.
            updateLocationParameters();
        }
    }

    /**
     * Determine if priority/interval changed and restart updates as needed.
     */
    public final synchronized void updateLocationParameters()
    {
        // Get new and old priority values.
        int oldPriority = this.locationRequest.getPriority();
        // Example: the request is at BALANCED with 5000 ms and a HIGH_ACCURACY listener is added,
        // so updates stop, the priority becomes HIGH_ACCURACY and updates restart. If nothing
        // changed, updates are left running as they are.
        int newPriority = getHighestPriority();

        // Get new and old interval values.
        long oldInterval = this.locationRequest.getInterval();
        long newInterval = getSmallestInterval();

        logger.debug("Evaluating location priority. New: {} Old: {}",
                LocationPriority.resolvePriority(newPriority),
                LocationPriority.resolvePriority(oldPriority));
        logger.debug("Evaluating location interval. New: {} Old: {}", newInterval, oldInterval);

        // Check if any location parameters need updating.
        if(newPriority != oldPriority || newInterval != oldInterval)
        {
            logger.debug("New location parameters");

            stopLocationUpdates();
            this.locationRequest.setPriority(newPriority);
            this.locationRequest.setInterval(newInterval);
            // Passing false avoids sending the cached location to listeners again on every
            // parameter change.
            startLocationUpdates(false);
        }
    }

    public final GeoPoint getDefaultLocation()
    {
        // The default start point is stored as a CSV string resource and parsed by GeoPoint.parse.
        return GeoPoint.parse(this.context.getResources().getString(R.string.jalteren_place_default_start_location_csv));
    }

    /**
     * Finds the smallest interval available for all registered listeners.
     *
     * @return long value of the smallest interval
     */
    public final long getSmallestInterval()
    {
        // Starting from the default means the result never exceeds 5000 ms. Listeners at 10000 and
        // 2000 give 2000; a single listener at 8000 gives 5000.
        long smallestInterval = DEFAULT_INTERVAL_MS;
        for(Map.Entry<ILocationListener, LocationParameters> entry : this.listeners.entrySet())
        {
            if(entry != null && entry.getValue() != null)
            {
                long interval = entry.getValue().intervalMillis;
                if(interval < smallestInterval)
                {
                    smallestInterval = interval;
                }
            }
        }

        return smallestInterval;
    }

    /**
     * Finds the highest priority available amongst all registered listeners.
     *
     * @return value of the highest available priority
     */
    public final int getHighestPriority()
    {
        // Ranks HIGH_ACCURACY above BALANCED_POWER_ACCURACY, above LOW_POWER, above NO_POWER;
        // entries with no parameters are skipped. Example: LOW_POWER then BALANCED_POWER_ACCURACY
        // gives BALANCED_POWER_ACCURACY; in the other order LOW_POWER cannot replace
        // BALANCED_POWER_ACCURACY, because it only replaces NO_POWER.
        LocationPriority highestPriority = DEFAULT_PRIORITY;
        for(Map.Entry<ILocationListener, LocationParameters> entry : this.listeners.entrySet())
        {
            if(entry == null || entry.getValue() == null)
            {
                continue;
            }

            LocationPriority priority = entry.getValue().priority;
            if(priority == LocationPriority.HIGH_ACCURACY)
            {
                // Highest possible value was found, disregard other possible values.
                highestPriority = priority;
                break;
            }
            else if(priority == LocationPriority.BALANCED_POWER_ACCURACY
                    && highestPriority != LocationPriority.BALANCED_POWER_ACCURACY)
            {
                highestPriority = priority;
            }
            else if(priority == LocationPriority.LOW_POWER
                    && highestPriority == LocationPriority.NO_POWER)
            {
                highestPriority = priority;
            }
        }

        return highestPriority.getPriority();
    }

    public final boolean isConnected()
    {
        // Counting the connecting state stops updateConnection from calling connect twice and lets
        // it disconnect a connection that is still pending.
        return this.client.isConnected() || this.client.isConnecting();
    }

    public void notifyLocationChanged(Location location)
    {
        if(location != null)
        {
            logger.debug("Location update: {} - priority: {}", location,
                    LocationPriority.resolvePriority(this.locationRequest.getPriority()));

            // Update listeners and save last known location.
            List<ILocationListener> snapshot;
            // The keys are copied under the map's lock, so listener callbacks can add or remove
            // listeners without breaking the iteration.
            synchronized(this.listeners)
            {
                snapshot = new ArrayList<ILocationListener>(this.listeners.keySet());
            }
            for(ILocationListener listener : snapshot)
            {
                listener.onLocationChanged(location);
            }

            saveLastLocation(location);
        }

        // Runs even for a null location, so every fix re-checks whether to disconnect or apply new
        // parameters.
        updateConnection();
    }

    @Override public void onConnected(Bundle bundle)
    {
        logger.debug("Connected");
        // Passing true pushes the cached static fix to listeners right away; if there is none yet,
        // notifyLocationChanged skips the notification.
        startLocationUpdates(true);
    }

    @Override public void onConnectionFailed(ConnectionResult connectionResult)
    {
        logger.error("Connection failed: {}",
                connectionResult.getErrorCode());
    }

    @Override public void onConnectionSuspended(int cause)
    {
        logger.debug("Connection suspended");
    }

    @Override public void onLocationResult(LocationResult locationResult)
    {
        // The static field is set first so that getLastLocation returns the new fix while
        // listeners are being called.
        lastLocation = locationResult.getLastLocation();

        notifyLocationChanged(lastLocation);
    }

    /**
     * Enables location update requests to the play services client.
     */
    public final synchronized void startLocationUpdates(boolean getLastKnownNow)
    {
        logger.debug("Starting location updates. priority: " +
                LocationPriority.resolvePriority(locationRequest.getPriority()));

        // Ensure client is connected and active before attempting updates.
        if(this.client.isConnected())
        {
            // Updates are only requested on a connected client; if it is still connecting,
            // onConnected calls this method again.
            this.apiWrapper.requestLocationUpdates(this.context, this.locationRequest, this);

            if(getLastKnownNow)
            {
                // Uses only the in-memory fix, never the saved preference.
                notifyLocationChanged(getLastLocation(false));
            }
        }
    }

    /**
     * Tells location update requests to stop.
     */
    public final synchronized void stopLocationUpdates()
    {
        // Nothing to stop when the client isn't connected.
        if(!this.client.isConnected())
        {
            return;
        }

        logger.debug("Stopping location updates");
        // Removes this callback from the fused provider; when the client is not connected, the
        // method returns before reaching this call.
        this.apiWrapper.removeLocationUpdates(this.context, this);
    }

    public interface ILocationListener
    {
        void onLocationChanged(Location location);
    }

    /**
     * Simple class to organize location parameters.
     */
    public static final class LocationParameters
    {
        public final LocationPriority priority;
        public final long intervalMillis;

        public LocationParameters(LocationPriority priority, long intervalMillis)
        {
            this.priority = priority;
            this.intervalMillis = intervalMillis;
        }
    }

    public enum LocationPriority
    {
        /**
         * Only passive location updates.
         */
        NO_POWER(LocationRequest.PRIORITY_NO_POWER),

        /**
         * Used when only a coarse location is desired.
         */
        LOW_POWER(LocationRequest.PRIORITY_LOW_POWER),

        /**
         * Updates for when a balance of power and accuracy is desired.
         */
        BALANCED_POWER_ACCURACY(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),

        /**
         * Optimized for the highest possible accuracy.
         */
        HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY);

        /**
         * Raw Play services priority constant that is passed to LocationRequest.setPriority.
         */
        public final int priority;

        private LocationPriority(int priority)
        {
            this.priority = priority;
        }

        public int getPriority()
        {
            return this.priority;
        }

        /**
         * Reverse lookup used for logging; any value that is not one of the four constants returns
         * null.
         */
        public static LocationPriority resolvePriority(int priority)
        {
            switch(priority)
            {
                case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
                {
                    return BALANCED_POWER_ACCURACY;
                }
                case LocationRequest.PRIORITY_HIGH_ACCURACY:
                {
                    return HIGH_ACCURACY;
                }
                case LocationRequest.PRIORITY_LOW_POWER:
                {
                    return LOW_POWER;
                }
                case LocationRequest.PRIORITY_NO_POWER:
                {
                    return NO_POWER;
                }
            }

            return null;
        }
    }

    /**
     * Thin layer over the Play services calls; the constructor accepts another instance to replace
     * it.
     */
    public static class LocationApiWrapper
    {
        public void requestLocationUpdates(Context context, LocationRequest request, LocationCallback listener)
        {
            // Updates are delivered on the looper of the thread that calls this method.
            LocationServices.getFusedLocationProviderClient(context)
                    .requestLocationUpdates(request, listener, Looper.myLooper());
        }

        public void removeLocationUpdates(Context context, LocationCallback listener)
        {
            LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(listener);
        }

        /**
         * Builds the client with the callbacks and the location API registered; it is not
         * connected until connect is called.
         */
        public GoogleApiClient getClient(Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener connectionFailedListener)
        {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
            builder.addConnectionCallbacks(connectionCallbacks);
            builder.addOnConnectionFailedListener(connectionFailedListener);
            builder.addApi(LocationServices.API);
            return builder.build();
        }
    }

    /**
     * Plain-field copy of a Location that Gson can serialize; only these eight values survive the
     * round trip through preferences.
     */
    public static class LastLocation
    {
        public final float accuracy;
        public final double altitude;
        public final float bearing;
        public final double latitude;
        public final double longitude;
        public final String provider;
        public final float speed;
        public final long time;

        public LastLocation(Location location)
        {
            this.accuracy = location.getAccuracy();
            this.altitude = location.getAltitude();
            this.bearing = location.getBearing();
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            this.provider = location.getProvider();
            this.speed = location.getSpeed();
            this.time = location.getTime();
        }

        public Location toLocation()
        {
            // The provider goes into the constructor and the other seven values are copied back
            // through setters.
            Location location = new Location(this.provider);
            location.setSpeed(this.speed);
            location.setTime(this.time);
            location.setBearing(this.bearing);
            location.setAccuracy(this.accuracy);
            location.setAltitude(this.altitude);
            location.setLatitude(this.latitude);
            location.setLongitude(this.longitude);
            return location;
        }
    }
}
