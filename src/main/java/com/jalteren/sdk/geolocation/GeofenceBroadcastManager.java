/*
 * Keeps at most one local-broadcast receiver per geofence action and sends transition broadcasts
 * carrying the triggering Location. The dwell, enter and exit wrappers build the action from the
 * geofence id and delegate to registerReceiver, unregisterReceiver or sendBroadcast, so a receiver
 * registered for an id hears only that transition for that id. Registration state lives in the
 * receivers map, kept in step with LocalBroadcastManager.
 */
package com.jalteren.sdk.geolocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;

/**
 * Routes geofence transitions through in-process local broadcasts. Each action is a fixed prefix
 * plus the geofence id, e.g. enterAction("home") gives
 * "com.jalteren.sdk.geofence.TRANSITION_ENTER:home".
 */
public class GeofenceBroadcastManager {
    /**
     * Maps each action to its current receiver; the register and unregister wrappers are
     * synchronized on this manager, which serializes their updates to this ArrayMap.
     */
    public final Map<String, BroadcastReceiver> receivers;
    public final LocalBroadcastManager localBroadcastManager;

    public GeofenceBroadcastManager(Context context) {
        // LocalBroadcastManager delivers only within this process.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        receivers = new ArrayMap<String, BroadcastReceiver>();
    }

    public static String dwellAction(String geofenceId) {
        return "com.jalteren.sdk.geofence.TRANSITION_DWELL:" + geofenceId;
    }

    public static String enterAction(String geofenceId) {
        return "com.jalteren.sdk.geofence.TRANSITION_ENTER:" + geofenceId;
    }


    public static String exitAction(String geofenceId) {
        return "com.jalteren.sdk.geofence.TRANSITION_EXIT:" + geofenceId;
    }

    public void broadcastDwell(Location location, String geofenceId) {
        String action = dwellAction(geofenceId);
        sendBroadcast(action, location);
    }

    public void broadcastEnter(Location location, String geofenceId) {
        String action = enterAction(geofenceId);
        sendBroadcast(action, location);
    }

    public void broadcastExit(Location location, String geofenceId) {
        String action = exitAction(geofenceId);
        sendBroadcast(action, location);
    }

    /**
     * Synchronized so map updates from different threads do not interleave.
     */
    public synchronized void registerDwellReceiver(String geofenceId, BroadcastReceiver receiver) {
        String action = dwellAction(geofenceId);
        registerReceiver(action, receiver);
    }

    public synchronized void registerEnterReceiver(String geofenceId, BroadcastReceiver receiver) {
        String action = enterAction(geofenceId);
        registerReceiver(action, receiver);
    }

    public synchronized void registerExitReceiver(String geofenceId, BroadcastReceiver receiver) {
        String action = exitAction(geofenceId);
        registerReceiver(action, receiver);
    }

    public synchronized void unregisterDwellReceiver(String geofenceId) {
        String action = dwellAction(geofenceId);
        unregisterReceiver(action);
    }

    public synchronized void unregisterEnterReceiver(String geofenceId) {
        String action = enterAction(geofenceId);
        unregisterReceiver(action);
    }

    public synchronized void unregisterExitReceiver(String geofenceId) {
        String action = exitAction(geofenceId);
        unregisterReceiver(action);
    }

    public final void registerReceiver(String action, BroadcastReceiver receiver) {
        // A second receiver for the same action replaces the first and unregisters it; two
        // registerEnterReceiver("home", ...) calls leave only the latest active.
        final BroadcastReceiver previous = receivers.put(action, receiver);
        if (previous != null) {
            localBroadcastManager.unregisterReceiver(previous);
        }
        IntentFilter intentFilter = new IntentFilter(action);
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    public final void unregisterReceiver(String action) {
        // Unknown actions are ignored, so a second unregister for the same id does nothing.
        final BroadcastReceiver receiver = receivers.remove(action);
        if (receiver == null) {
            return;
        }


        localBroadcastManager.unregisterReceiver(receiver);
    }

    public final void sendBroadcast(String action, Location location) {
        Intent intent = new Intent(action);
        // The "_location" key is what LocationBroadcastReceiver reads back.
        intent.putExtra("_location", location);
        localBroadcastManager.sendBroadcast(intent);
    }
}
