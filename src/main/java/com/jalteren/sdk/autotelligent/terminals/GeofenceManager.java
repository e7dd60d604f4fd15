/*
 * Connects to Google Play services location, asks the fused provider for batched location updates,
 * and registers or removes geofences with the geofencing client. start registers updateReceiver,
 * builds the shared PendingIntent and connects; onConnected then runs requestLocationUpdates,
 * which sets requestingUpdates. addGeofence and removeGeofences queue their input in the
 * copy-on-write lists and send it only while requestingUpdates is set and the client is connected.
 * Location broadcasts reach updateReceiver, which hands them to
 * TerminalDetectionLocationUpdateService, and stop unregisters the receiver and disconnects.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.jalteren.sdk.CommonJobServiceIntentReceiver;
import com.jalteren.sdk.geolocation.GeofenceService;
import com.jalteren.sdk.utils.ContextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeofenceManager
    implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
{
    public static final Logger logger = LoggerFactory.getLogger(GeofenceManager.class);
    /**
     * Values are milliseconds narrowed to int, for example one minute is 60000.
     */
    public static final int updateInterval = (int) TimeUnit.MINUTES.toMillis(1);
    public static final int fastestInterval = (int) TimeUnit.MINUTES.toMillis(3);
    public static final int maxWaitTime = (int) TimeUnit.MINUTES.toMillis(6);

    public final Context context;
    public final com.google.android.gms.common.api.GoogleApiClient locationClient;
    public final LocationRequest locationRequest;
    public PendingIntent pendingIntent;
    public DetectionListener listener;
    public final CopyOnWriteArrayList<com.google.android.gms.location.Geofence> geofences = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<String> geofenceIds = new CopyOnWriteArrayList<>();
    public final AtomicBoolean requestingUpdates = new AtomicBoolean(false);

    /**
     * The client is built with this object as both connection callback and failure listener, so
     * connect() leads to onConnected or onConnectionFailed here.
     */
    public GeofenceManager(Context context) {
        this.context = context;
        com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(context);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(com.google.android.gms.location.LocationServices.API);

        locationClient = builder.build();
        
        // Balanced power accuracy with a one minute fastest interval, a three minute interval and
        // a six minute maximum wait, so the provider may batch up to two locations (6 / 3) into
        // one delivery.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setFastestInterval(updateInterval);
        locationRequest.setInterval(fastestInterval);
        locationRequest.setMaxWaitTime(maxWaitTime);
    }

    public void start(DetectionListener listener) {
        this.listener = listener;
        // The receiver filters on the same action string that the PendingIntent below broadcasts,
        // so fused location deliveries land in updateReceiver.
        context.registerReceiver(updateReceiver, new IntentFilter(TerminalDetectionLocationUpdateService.class.getName()));
        // The PendingIntent is built once and reused across start calls, which lets stop remove
        // the same registration.
        if (pendingIntent == null) {
            Intent intent = new Intent(TerminalDetectionLocationUpdateService.class.getName());
            pendingIntent = PendingIntent.getBroadcast(context, 545499232, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // When the client is still connecting, requestLocationUpdates returns early and
        // onConnected issues the request once the connection completes.
        if (locationClient.isConnected() || locationClient.isConnecting()) {
            requestLocationUpdates();
        }
        else {
            locationClient.connect();
        }
    }

    /**
     * Synchronized because it is reached from both start() and onConnected. It returns without
     * side effects until isConnected() holds. The listener must be a TerminalDetectionAggregator, or the
     * cast throws.
     */
    public final synchronized void requestLocationUpdates() {
        if (!locationClient.isConnected()) {
            return;
        }
        // Updates go to the PendingIntent rather than a callback, so they arrive as broadcasts
        // even when this object is not on the call stack.
        com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(locationRequest, pendingIntent);
        if (listener != null) {
            ((TerminalDetectionAggregator) listener).processLastLocation();
        }
        // The flag is set only after the request is issued; it gates whether addGeofence and
        // removeGeofences send anything.
        requestingUpdates.set(true);
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        logger.warn("Location client connection failed: {} ({})", connectionResult.getErrorMessage(), connectionResult.getErrorCode());
    }

    /**
     * Synchronized with requestLocationUpdates so a stop cannot interleave with a request being
     * issued. The receiver is unregistered even when the client is not connected.
     */
    public synchronized void stop() {
        ContextUtils.unregisterReceiverSafely(context, updateReceiver);
        if (!locationClient.isConnected()) {
            return;
        }
        com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(pendingIntent);
        locationClient.disconnect();
    }

    public void addGeofence(com.google.android.gms.location.Geofence geofence) {
        // Fences accumulate here until a send happens; while requestingUpdates is false they are
        // only queued.
        geofences.add(geofence);
        // A lost connection clears the flag and reconnects; the fence stays queued, and once
        // onConnected sets the flag again the next addGeofence call sends every queued fence.
        if (!locationClient.isConnected() && requestingUpdates.get()) {
            locationClient.reconnect();
            requestingUpdates.set(false);
        }
        else if (requestingUpdates.get() && !geofences.isEmpty()) {
            // One request per fence, so each fence gets its own PendingIntent keyed by the hash of
            // fence.getRequestId(). Fences with equal hashes share one intent.
            for (com.google.android.gms.location.Geofence fence : geofences) {
                GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
                // With the dwell initial trigger, a fence the device is already inside fires only
                // after the device dwells there, not on entry.
                builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
                builder.addGeofences(Collections.singletonList(fence));
                GeofencingRequest request = builder.build();
                
                // FLAG_UPDATE_CURRENT makes a second fence with the same request id hash reuse the
                // existing intent and overwrite its extras.
                PendingIntent pending = PendingIntent.getBroadcast(context, fence.getRequestId().hashCode(),
                        CommonJobServiceIntentReceiver.createIntent(context, new Intent(context, GeofenceService.class), 124), PendingIntent.FLAG_UPDATE_CURRENT);
                
                // Each add is asynchronous; the two listeners below receive its result together
                // with the fence it was for.
                com.google.android.gms.tasks.Task<Void> requestTask = com.google.android.gms.location.LocationServices.getGeofencingClient(context).addGeofences(request, pending);
                requestTask.addOnSuccessListener(new GeofenceAddSuccessListener(this, fence));
                requestTask.addOnFailureListener(new GeofenceAddFailureListener(this, fence));
            }
            // The queue is emptied after the requests are issued, not after they succeed, so a
            // failed add is not retried from here.
            geofences.clear();
        }
    }

    public void removeGeofences(String id) {
        // Ids are queued and follow the same connection and flag rules as addGeofence.
        geofenceIds.add(id);

        if (!locationClient.isConnected() && requestingUpdates.get()) {
            locationClient.reconnect();
            requestingUpdates.set(false);
        }
        else if (requestingUpdates.get() && !geofenceIds.isEmpty()) {
            // A copy is taken so the request and both listeners keep the ids after the queue is
            // cleared below.
            List<String> ids = new ArrayList<>(geofenceIds);

            com.google.android.gms.tasks.Task<Void> requestTask = com.google.android.gms.location.LocationServices.getGeofencingClient(context).removeGeofences(ids);
            requestTask.addOnSuccessListener(new GeofenceRemoveSuccessListener(this, ids));
            requestTask.addOnFailureListener(new GeofenceRemoveFailureListener(this, ids));
            geofenceIds.clear();
        }
    }

    /**
     * Hands each location broadcast to the job service, which processes it off the main thread.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            androidx.core.app.JobIntentService.enqueueWork(context, TerminalDetectionLocationUpdateService.class, 0x7d, intent);
        }
    };
    
    /**
     * The cast in requestLocationUpdates means any listener given to start must also be a
     * TerminalDetectionAggregator.
     */
    public interface DetectionListener {
        void recordTerminalLocation(Location location);

        void onGeofenceExited(Location location);

        void onLocationChanged(Location mostRecentUserLocation);
    }
}
