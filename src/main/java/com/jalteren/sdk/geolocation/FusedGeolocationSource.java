/*
 * Delivers fused location updates to one weakly held listener and queues geofence additions and
 * removals, all driven by a GoogleApiClient connection. activate connects the client or, if it is
 * already connected, calls requestLocationUpdates. That method registers a runtime
 * BroadcastReceiver for a per-instance action name and asks the fused provider to broadcast
 * results to a matching PendingIntent. LocationUpdateReceiver unpacks each broadcast and passes
 * every location to dispatchLocation, which forwards it or deactivates the source once no request
 * or listener remains. Each onConnected callback that finds the client connected runs
 * requestLocationUpdates, addGeofences and removeGeofences in that order, and deactivate tears
 * everything down and, when connected, removes updates before disconnecting.
 */
package com.jalteren.sdk.geolocation;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.LocationSourceConfig;
import com.jalteren.sdk.utils.ContextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Location source which receives location updates from Google Play services through a
 * broadcast {@link PendingIntent} and also registers and removes geofences.</p>
 * <p>
 * <p>Once {@link #activate(IOnGeolocationChangeListener)} is called
 * the listener will start receiving updates from the source.</p>
 */
public class FusedGeolocationSource implements IGeolocationSource {

    /**
     * Persists one broadcast action name per instance tag in private shared preferences, so the
     * same tag yields the same action across process restarts.
     */
    public static class ActionNameStore {

        public final SharedPreferences preferences;

        public ActionNameStore(Context context) {
            this.preferences = context.getSharedPreferences("LocationSourcePreferences", Context.MODE_PRIVATE);
        }

        /**
         * Stores under the key "<instanceTag>_intent_action_name", overwriting any earlier value
         * for that tag.
         */
        public void saveActionName(String instanceTag, String actionName) {
            final String key = instanceTag + "_intent_action_name";
            preferences.edit().putString(key, actionName).apply();
        }

        /**
         * Returns the stored action for the tag, storing a fresh one only when the key is absent
         * or holds an empty string; a fresh name is computed on every call even when it is then
         * discarded.
         */
        public String getActionName(String instanceTag) {
            final String key = instanceTag + "_intent_action_name";

            final String fmt = "%s_%d.LOCATION_CHANGED_ACTION";

            // The mask clears the sign bit so the suffix is never negative: a hash of -5 becomes
            // 2147483643, giving "main_2147483643.LOCATION_CHANGED_ACTION" for tag "main".
            final String actionName = String.format(Locale.US, fmt,
                    instanceTag,       // for every instance tag
                    UUID.randomUUID()
                            .hashCode() & 0x7FFFFFFF); // create an unique action name

            if (!preferences.contains(key)) {
                // persist the new action name
                saveActionName(instanceTag, actionName);
                return actionName;
            }

            final String result = preferences.getString(key, null);

            if (TextUtils.isEmpty(result)) {
                // stored action name is empty, replace it
                saveActionName(instanceTag, actionName);
                return actionName;
            }

            return result;
        }
    }

    /**
     * Builds the GoogleApiClient and removes fused updates; the source's constructor accepts one,
     * and otherwise builds a default from the source's logger and application context.
     */
    public static class GeofenceClientHelper {
        public final Logger logger;
        public final Context context;

        public GeofenceClientHelper(Logger logger, Context context) {
            this.logger = logger;
            this.context = context;
        }

        /**
         * Adds only the LocationServices API; the source passes callbacks that forward to
         * onApiConnected and onApiSuspended.
         */
        public GoogleApiClient buildClient(GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.context, connectionCallbacks, connectionFailedListener);
            builder.addApi(LocationServices.API);
            return builder.build();
        }

        /**
         * The callback is never invoked when apiClient.isConnected() is false or when the request throws
         * IllegalStateException, so callers waiting on it do nothing in those cases.
         */
        public void removeUpdates(GoogleApiClient apiClient, PendingIntent intentToRemove, final UpdateResultCallback callback) {
            if (!apiClient.isConnected()) {
                return;
            }

            try {
                LocationServices.getFusedLocationProviderClient(context)
                        .removeLocationUpdates(intentToRemove)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> result) {
                                // A null callback is allowed; the result is then dropped.
                                if (callback != null) {
                                    callback.onResult(result.isSuccessful());
                                }

                                result.isComplete();
                                result.isSuccessful();
                                result.isCanceled();
                            }
                        });
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }

    /**
     * Receives true only if the underlying Task completed successfully.
     */
    public interface UpdateResultCallback {
        void onResult(boolean success);
    }

    /**
     * Non-static inner receiver, so each instance is bound to the source that registered it and
     * dispatches into that source.
     */
    public final class LocationUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final LocationResult result = LocationResult.extractResult(intent);

            if (result == null) {
                // intent carries no location result
                return;
            }


            // A batched result may hold several locations; they are dispatched in list order, each
            // going through the same request and listener checks.
            for (final Location location : result.getLocations()) {
                dispatchLocation(location);
            }
        }
    }

    /**
     * Weak so the source does not keep the listener alive; null means deactivate has run or
     * activate was never called, which setPriority and onApiSuspended treat as inactive.
     */
    public WeakReference<IOnGeolocationChangeListener> listenerRef;
    public final Logger logger;

    public final GeofenceClientHelper geofenceClientHelper;

    public final GoogleApiClient googleApiClient;

    public String instanceTag;
    public final ActionNameStore actionNameStore;

    /**
     * Copied from LocationSourceConfig at construction; fastestInterval takes the config's
     * getMaxInterval value.
     */
    public long refreshInterval;
    public long fastestInterval;
    public long maxWaitTime;

    /**
     * Starts at no-power and is reset to it by deactivate; changed only through setPriority.
     */
    public int priority = LocationRequest.PRIORITY_NO_POWER;
    public final Context context;
    /**
     * Non-null while updates are requested or being set up; activate treats non-null as already
     * running and dispatchLocation treats null as inactive.
     */
    public LocationRequest locationRequest;
    public LocationUpdateReceiver locationReceiver;
    public PendingIntent pendingIntent;

    /**
     * Queues drained on each API connection; copy-on-write lists let addGeofences and
     * removeGeofences iterate snapshots while other threads append.
     */
    public final CopyOnWriteArrayList<Geofence> pendingGeofences = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<String> geofenceIdsToRemove = new CopyOnWriteArrayList<>();

    /**
     * Passes a null helper, so the default GeofenceClientHelper is built, and takes settings from
     * the global configuration.
     */
    public FusedGeolocationSource(Context context, String instanceTag) {
        this(context,
                instanceTag,
                new ActionNameStore(context),
                null,
                JalterenCore.getConfiguration().getLocationSourceConfig());
    }

    public FusedGeolocationSource(Context context,
                           String instanceTag,
                           ActionNameStore actionNameStore,
                           GeofenceClientHelper clientHelper,
                           LocationSourceConfig config) {

        // Blank or whitespace-only tags are rejected because the trimmed tag forms the preference
        // key, the action name and the logger name.
        if (TextUtils.isEmpty(instanceTag) || TextUtils.isEmpty(instanceTag.trim())) {
            throw new IllegalArgumentException("instanceTag");
        }

        // Only the application context is kept, so a passed-in Activity is not retained by
        // receivers, PendingIntents or the client.
        this.context = context.getApplicationContext();

        this.instanceTag = instanceTag.trim();

        this.actionNameStore = actionNameStore;

        this.refreshInterval = config.getRefreshInterval();
        this.fastestInterval = config.getMaxInterval();
        this.maxWaitTime = config.getMaxWaitTime();

        this.logger = LoggerFactory.getLogger(FusedGeolocationSource.class.getSimpleName() + " [" + this.instanceTag + "]");

        this.geofenceClientHelper = clientHelper != null ? clientHelper : new GeofenceClientHelper(this.logger, this.context);

        // Connection failures reach an empty listener, so a failed connect produces no further
        // action from this class.
        this.googleApiClient = geofenceClientHelper.buildClient(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                onApiConnected();
            }

            @Override
            public void onConnectionSuspended(int i) {
                onApiSuspended();
            }
        }, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // connection failures are ignored
            }
        });
    }


    @Override
    public void activate(IOnGeolocationChangeListener listener) {

        // The listener is replaced on every call, even while updates are running, so a second
        // activate redirects delivery without re-requesting.
        this.listenerRef = new WeakReference<>(listener);

        if (this.locationRequest != null) {
            // already running
            return;
        }

        // While connecting, onApiConnected will start the updates, so nothing more is needed here.
        if (googleApiClient.isConnecting()) {
            return;
        }

        if (googleApiClient.isConnected()) {
            requestLocationUpdates();
            return;
        }

        this.googleApiClient.connect();
    }

    @Override
    public void deactivate() {

        // Local state is cleared first, so the source is inactive even when the client is
        // disconnected and the removal below is skipped.
        if (locationReceiver != null) {
            ContextUtils.unregisterReceiverSafely(this.context, this.locationReceiver);
            locationReceiver = null;
        }

        // Kept in a local because the field is nulled next, yet removeUpdates still needs it to
        // identify the request.
        final PendingIntent intentToRemove = pendingIntent;
        if (pendingIntent != null) {
            pendingIntent.cancel();
            pendingIntent = null;
        }

        locationRequest = null;
        listenerRef = null;

        priority = LocationRequest.PRIORITY_NO_POWER;

        if (!googleApiClient.isConnected()) {
            return;
        }

        // The client disconnects only from this callback, which removeUpdates skips when the
        // request throws IllegalStateException; the client then stays connected.
        geofenceClientHelper.removeUpdates(googleApiClient, intentToRemove, new UpdateResultCallback() {
            @Override
            public void onResult(boolean success) {
                googleApiClient.disconnect();
            }
        });
    }

    /**
     * Accepts only the four LocationRequest priority constants; null means no-power and any other
     * value is ignored. Example: while active, moving from no-power to high accuracy stores the
     * value and calls requestLocationUpdates, which removes the current request and rebuilds it
     * with the new priority.
     */
    public void setPriority(Integer priority) {

        if (priority == null) {
            priority = LocationRequest.PRIORITY_NO_POWER;
        }

        switch (priority) {
            case LocationRequest.PRIORITY_NO_POWER:
            case LocationRequest.PRIORITY_LOW_POWER:
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                break;
            default:
                return;
        }

        if (this.priority == priority) {
            return;
        }

        this.priority = priority;

        if (this.listenerRef == null) {
            // no need to rebuild location updates if nobody listens
            return;
        }

        requestLocationUpdates();
    }

    /**
     * Two-phase when a request exists: it first removes updates and, only on success, clears the
     * PendingIntent and request and recurses to build a fresh request from the current fields; on
     * failure the old request stays active.
     */
    public synchronized void requestLocationUpdates() {
        if (this.locationRequest != null) {
            geofenceClientHelper
                    .removeUpdates(googleApiClient, pendingIntent, new UpdateResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (!success) {
                                return;
                            }
                            if (locationReceiver != null) {
                                ContextUtils.unregisterReceiverSafely(context, locationReceiver);
                            }

                            if (pendingIntent != null) {
                                pendingIntent.cancel();
                                pendingIntent = null;
                            }

                            locationRequest = null;
                            requestLocationUpdates();
                        }
                    });

            return;
        }

        final LocationRequest request = LocationRequest.create();
        request.setFastestInterval(fastestInterval);
        request.setPriority(priority);
        request.setInterval(refreshInterval);
        request.setMaxWaitTime(maxWaitTime);

        // The action name is stable per tag, so the receiver's filter and the PendingIntent's
        // intent always name the same action.
        final String actionName = actionNameStore
                .getActionName(instanceTag);

        final BroadcastReceiver receiver = new LocationUpdateReceiver();

        final IntentFilter intentFilter = new IntentFilter(actionName);

        final Intent intent = new Intent(actionName);

        // With request code 0, an equal intent resolves to the same PendingIntent token, and
        // FLAG_UPDATE_CURRENT refreshes it rather than creating a second one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Fields are set before the connection check so that, after reconnect, onApiConnected sees
        // a non-null request and takes the removal-and-rebuild branch above.
        this.locationRequest = request;
        this.pendingIntent = pendingIntent;
        this.locationReceiver = (LocationUpdateReceiver) receiver;

        context.registerReceiver(receiver, intentFilter);

        this.locationRequest.getPriority();
        this.locationRequest.getInterval();
        this.locationRequest.getFastestInterval();
        this.locationRequest.getMaxWaitTime();

        // When not connected, the request is only prepared locally; the fused provider is asked
        // after the reconnect reaches onApiConnected.
        if (!googleApiClient.isConnected()) {
            googleApiClient.reconnect();
            return;
        }

        final UpdateResultCallback callback = new UpdateResultCallback() {
            @Override
            public void onResult(boolean success) {
                // do nothing
            }
        };

        if (googleApiClient.isConnected()) {
            try {
                // The completion goes to RemoveUpdatesCallback, which passes the success flag to a
                // callback that does nothing; IllegalStateException from the client is swallowed.
                LocationServices.getFusedLocationProviderClient(geofenceClientHelper.context)
                        .requestLocationUpdates(this.locationRequest, this.pendingIntent)
                        .addOnCompleteListener(new RemoveUpdatesCallback(geofenceClientHelper, callback));
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }

    @SuppressLint("MissingPermission")
    public final synchronized void addGeofences() {

        if (this.pendingGeofences.isEmpty()) {
            return;
        }

        // Snapshot of the queue; geofences appended during the loop are not in it and so survive
        // the removeAll below until the next call.
        final List<Geofence> geofences = new ArrayList<>(this.pendingGeofences);
        for (final Geofence geofence : geofences) {
            // One GeofencingRequest per geofence, each with an initial enter trigger if the device
            // is already inside.
            final GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
            builder.addGeofences(Collections.singletonList(geofence));
            final GeofencingRequest request = builder.build();

            final Intent serviceIntent = new Intent(context, GeofenceService.class);
            // The request code is the id's hash, giving each distinct id its own PendingIntent to
            // GeofenceService; ids with equal hashes share one.
            final PendingIntent pendingIntent = PendingIntent.getService(context, geofence.getRequestId().hashCode(), serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            LocationServices.getGeofencingClient(context)
                    .addGeofences(request, pendingIntent).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> voidTask) {
                    voidTask.isSuccessful();
                }
            });
        }

        // The sent geofences are removed from the queue once the requests are sent. A failed
        // completion does not re-queue anything.
        pendingGeofences.removeAll(geofences);
    }

    public final synchronized void removeGeofences() {

        if (this.geofenceIdsToRemove.isEmpty()) {
            return;
        }

        // Snapshot as in addGeofences, but all ids go in a single removal request.
        final List<String> geofenceIds = new ArrayList<>(geofenceIdsToRemove);
        LocationServices.getGeofencingClient(context)
                .removeGeofences(geofenceIds)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> voidTask) {
                        voidTask.isSuccessful();
                    }
                });

        // The sent ids are removed once the request is sent, whatever its outcome.
        geofenceIdsToRemove.removeAll(geofenceIds);
    }

    public void onApiSuspended() {

        // Reconnects only while a listener is set; after deactivate a suspension is left alone.
        if (this.listenerRef == null) {
            return;
        }

        this.googleApiClient.reconnect();
    }

    public void onApiConnected() {

        // Both checks must pass; a callback arriving while the client is not fully connected does
        // nothing.
        if (!googleApiClient.isConnected()) {
            return;
        }

        if (googleApiClient.isConnecting()) {
            return;
        }

        // Order matters: updates first, then queued geofence additions, then removals.
        requestLocationUpdates();
        addGeofences();
        removeGeofences();
    }

    public void dispatchLocation(Location location) {
        if (location == null) {
            return;
        }

        if (this.locationRequest == null) {
            // there is no location request active.
            // so deactivate the source and ignore all updates
            deactivate();
            return;
        }

        location.getProvider();
        this.locationRequest.getPriority();

        // A cleared weak reference means the listener was collected, so the source shuts itself
        // down instead of delivering to nobody.
        final IOnGeolocationChangeListener listener = (this.listenerRef != null) ? this.listenerRef.get() : null;

        if (listener != null) {
            listener.onGeolocationChange(location);
        } else {
            deactivate();
        }
    }
}
