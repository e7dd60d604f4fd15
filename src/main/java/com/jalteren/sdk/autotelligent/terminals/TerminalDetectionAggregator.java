package com.jalteren.sdk.autotelligent.terminals;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.jalteren.sdk.geolocation.GeofenceBroadcastManager;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.geolocation.LocationBroadcastReceiver;

import java.util.concurrent.TimeUnit;

/**
 * Listens for location changes and geofence transitions on a background thread.
 * <p>
 * A geofence is kept around the last location that was at least 500 meters away from the
 * previous one. Location samples and dwell (terminal) locations are written to the
 * {@link TerminalLogStore}.
 * </p>
 */
public class TerminalDetectionAggregator extends HandlerThread
        implements GeofenceManager.DetectionListener
{
    /**
     * 5 minutes = 300000 ms and 10 minutes = 600000 ms; the int casts cannot overflow.
     */
    public static final int RESPONSIVENESS_MS = (int) TimeUnit.MINUTES.toMillis(5);
    public static final int LOITERING_DELAY_MS = (int) TimeUnit.MINUTES.toMillis(10);

    public final TerminalLogStore terminalLog;
    public final GeofenceManager geofenceManager;
    public final GeolocationDispatcher geolocationProvider;
    public final GeofenceBroadcastManager geofenceBroadcaster;
    public final LastLocationStore locationCache;

    /** Initializes the service */
    public TerminalDetectionAggregator(Context context)
    {
        this(
            new GeofenceManager(context),
            GeolocationDispatcher.getInstance(context),
            new GeofenceBroadcastManager(context),
            new TerminalLogStore(context),
            new LastLocationStore(context));
    }

    /**
     * Initializes the service with the given collaborators
     */
    public TerminalDetectionAggregator(
        GeofenceManager geofenceManager,
        GeolocationDispatcher locationProvider,
        GeofenceBroadcastManager geofenceBroadcaster,
        TerminalLogStore terminalLog,
        LastLocationStore locationCache)
    {
        // Runs at background priority; all handler work below executes on this thread.
        super("TerminalDetectionAggregator", Process.THREAD_PRIORITY_BACKGROUND);

        this.geofenceManager = geofenceManager;
        this.geolocationProvider = locationProvider;
        this.geofenceBroadcaster = geofenceBroadcaster;
        this.terminalLog = terminalLog;
        this.locationCache = locationCache;
    }

    /**
     * Adds a geofence around the cached last location, if there is one.
     */
    public void processLastLocation()
    {
        // Restores the geofence around a location cached before a restart; addGeofence saves it
        // again unchanged.
        if (locationCache.loadLocation() != null)
        {
            addGeofence(locationCache.loadLocation());
        }
    }

    /** Caches the center as the last location and adds a geofence of a fixed radius around it */
    public final void addGeofence(Location geofenceCenter)
    {
        // Cached before the geofence is built, so onLocationChanged measures later distances from
        // this center.
        locationCache.saveLocation(geofenceCenter);

        com.google.android.gms.location.Geofence.Builder geofenceBuilder = new com.google.android.gms.location.Geofence.Builder();

        // Every fence uses this one id; exit handling removes by it and the broadcast receivers
        // are registered under it.
        geofenceBuilder.setRequestId("com.jalteren.sdk.terminals.TERMINAL_DETECTION_GEOFENCE");

        //
        // Circular region of a fixed radius around the center
        //

        final float expectedLocationServicesAccuracy = 300; /* meters */
        // A 300 m radius is below the 500 m move threshold in onLocationChanged, so a new center
        // always lies outside the current circle.
        final float geofenceDwellRadius = expectedLocationServicesAccuracy;
        geofenceBuilder.setCircularRegion(
            geofenceCenter.getLatitude(),
            geofenceCenter.getLongitude(),
            geofenceDwellRadius);

        //
        // Expiration duration: never expires
        //

        geofenceBuilder.setExpirationDuration(Long.MAX_VALUE);

        //
        // Transition types to report
        //

        geofenceBuilder.setTransitionTypes(6);

        //
        // How long the user must stay within the geofence area until a dwell transition is triggered
        //

        geofenceBuilder.setLoiteringDelay(LOITERING_DELAY_MS);

        //
        // Notification responsiveness
        //

        geofenceBuilder.setNotificationResponsiveness(RESPONSIVENESS_MS);

        final com.google.android.gms.location.Geofence geofence = geofenceBuilder.build();

        geofenceManager.addGeofence(geofence);
    }

    /**
     * Logs a dwell (terminal) location and passes it on as a location update.
     */
    @Override
    public void recordTerminalLocation(Location location)
    {
        // Written as a terminal row first; sync uploads only when such rows exist.
        terminalLog.addTerminalLocation(location);

        geolocationProvider.sendLocationUpdate(location);
    }

    /**
     *  Removes the terminal detection geofence and clears the last location cache
     */
    @Override
    public void onGeofenceExited(Location location)
    {
        // With the cache cleared, the next location update takes the null branch in
        // onLocationChanged and places a fresh fence there.
        geofenceManager.removeGeofences("com.jalteren.sdk.terminals.TERMINAL_DETECTION_GEOFENCE");
        locationCache.clearLocation();
    }

    /**
     * Logs an ordinary location sample and passes it on as a geofence location.
     */
    public void recordLocationSample(Location location)
    {
        // Every sample is stored; the store keeps it until an upload succeeds.
        terminalLog.addLocation(location);

        geolocationProvider.sendGeofenceLocation(location);
    }

    /**
     * Adds a new geofence at the given location when there is no cached location, or when the
     * location is at least 'MIN_CHANGE_RADIUS' meters away from the cached one.
     */
    @Override
    public void onLocationChanged(Location mostRecentUserLocation)
    {
        if (locationCache.loadLocation() == null)
        {
            //
            // There is no cached location; just add a geofence at the current location
            //

            addGeofence(mostRecentUserLocation);
            return;
        }

        final float MIN_CHANGE_RADIUS = 500.0f; /* meters */
        final float sampleDistanceMeters = locationCache.loadLocation().distanceTo(mostRecentUserLocation);
        // Truncating both sides does not change the outcome: for a positive distance d, (int) d >=
        // 500 holds exactly when d >= 500. For example, 499.9 m keeps the fence and 500.0 m moves
        // it.
        if ((int) sampleDistanceMeters >= (int) MIN_CHANGE_RADIUS)
        {
            /* Create the new geofence at the current location */
            addGeofence(mostRecentUserLocation);
        }
    }

    // Message types for the handler
    private static final int LOCATION_UPDATE = 1;
    private static final int GEOFENCE_UPDATE = 2;
    private static final int GEOFENCE_ENTERED = 3;
    private static final int GEOFENCE_DWELLED = 4;
    private static final int GEOFENCE_EXITED = 5;

    // Processes async message events on this background thread
    @Override
    public void onLooperPrepared()
    {
        super.onLooperPrepared();

        /**
         * Handles location updates and geofence transition events on this thread
         */
        Handler handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Gets the location object from the message
                Location location = (Location) msg.obj;

                // msg.obj is the Location passed to Message.obtain; message types other than the
                // five below are ignored.
                switch(msg.what) {
                    case LOCATION_UPDATE:
                        onLocationChanged(location);
                        break;

                    case GEOFENCE_UPDATE:
                        recordLocationSample(location);
                        break;

                    case GEOFENCE_ENTERED:
                        // Entering a geofence needs no action
                        break;

                    case GEOFENCE_DWELLED:
                        recordTerminalLocation(location);
                        break;

                    case GEOFENCE_EXITED:
                        onGeofenceExited(location);
                        break;
                }
            }
        };

        // The handler exists before any listener is registered, because every listener posts to
        // it; this keeps all state changes serial on this thread.
        geofenceManager.start(this);

        geofenceBroadcaster.registerEnterReceiver("com.jalteren.sdk.terminals.TERMINAL_DETECTION_GEOFENCE",
            new LocationBroadcastReceiver()
            {
                @Override
                public void onLocation(Location location)
                {
                    Message msg = Message.obtain(handler, GEOFENCE_ENTERED, location);
                    msg.sendToTarget();
                }
            });

        geofenceBroadcaster.registerDwellReceiver("com.jalteren.sdk.terminals.TERMINAL_DETECTION_GEOFENCE",
            new LocationBroadcastReceiver()
            {
                @Override
                public void onLocation(Location location)
                {
                    Message msg = Message.obtain(handler, GEOFENCE_DWELLED, location);
                    msg.sendToTarget();
                }
            });

        geofenceBroadcaster.registerExitReceiver("com.jalteren.sdk.terminals.TERMINAL_DETECTION_GEOFENCE",
            new LocationBroadcastReceiver()
            {
                @Override
                public void onLocation(Location location)
                {
                    Message msg = Message.obtain(handler, GEOFENCE_EXITED, location);
                    msg.sendToTarget();
                }
            });

        // Fixes from this listener decide where the fence goes; fixes from the geofence listener
        // are only logged as samples.
        geolocationProvider.setLocationListener(new IOnGeolocationChangeListener()
        {
            @Override
            public void onGeolocationChange(Location location)
            {
                Message msg = Message.obtain(handler, LOCATION_UPDATE, location);
                msg.sendToTarget();
            }
        });

        geolocationProvider.setGeofenceListener(new IOnGeolocationChangeListener()
        {
            @Override
            public void onGeolocationChange(Location location)
            {
                Message msg = Message.obtain(handler, GEOFENCE_UPDATE, location);
                msg.sendToTarget();
            }
        });
    }

    @Override
    @TargetApi(18)
    public boolean quit()
    {
        boolean result;
        // On API 18+ quitSafely lets messages already due run before the looper stops; plain quit
        // drops all pending messages.
        if (Build.VERSION.SDK_INT >= 18)
        {
            result = super.quitSafely();
        }
        else
        {
            result = super.quit();
        }

        // Teardown runs after the looper is told to stop; messages posted to the handler after
        // that point are dropped.
        geofenceManager.stop();

        geofenceBroadcaster.unregisterEnterReceiver("com.jalteren.sdk.terminals.TERMINAL_DETECTION_GEOFENCE");
        geofenceBroadcaster.unregisterDwellReceiver("com.jalteren.sdk.terminals.TERMINAL_DETECTION_GEOFENCE");
        geofenceBroadcaster.unregisterExitReceiver("com.jalteren.sdk.terminals.TERMINAL_DETECTION_GEOFENCE");

        // Releases this aggregator's reference to the shared database helper.
        terminalLog.close();

        return result;
    }
}
