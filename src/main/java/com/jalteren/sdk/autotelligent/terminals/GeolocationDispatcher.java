/*
 * Process-wide singleton that passes locations on in two ways: as local broadcasts with the action
 * ending in MESSAGE, carrying a code and the location, and as direct calls to two replaceable
 * listeners. The code 100 marks a geofence location and 101 a plain location update.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;

public class GeolocationDispatcher
{
    /**
     * Created on the first getInstance call; the context passed then is the one used for every
     * later caller.
     */
    public static GeolocationDispatcher instance;

    public androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    public IOnGeolocationChangeListener geofenceListener;

    public IOnGeolocationChangeListener locationListener;

    public GeolocationDispatcher(Context context) {
        this.broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public synchronized static GeolocationDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new GeolocationDispatcher(context);
        }
        return instance;
    }

    public synchronized void setLocationListener(IOnGeolocationChangeListener listener) {
        this.locationListener = listener;
    }

    /**
     * Runs the listener on the caller's thread while holding this object's lock, so a concurrent
     * setLocationListener waits until the call returns.
     */
    public synchronized void notifyLocationListener(Location location) {
        if (locationListener != null) {
            locationListener.onGeolocationChange(location);
        }
    }

    /**
     * Null locations are dropped without sending anything.
     */
    public void sendLocationUpdate(Location location) {
        if (location == null) {
            return;
        }
        Intent message = new Intent("com.jalteren.sdk.autotelligent.terminals.MESSAGE");
        message.putExtra("_message", 101);
        message.putExtra("_location", location);
        // Local broadcasts reach only receivers registered in this process.
        broadcastManager.sendBroadcast(message);
    }

    public void sendGeofenceLocation(Location location) {
        if (location == null) {
            return;
        }
        Intent message = new Intent("com.jalteren.sdk.autotelligent.terminals.MESSAGE");
        message.putExtra("_message", 100);
        message.putExtra("_location", location);
        broadcastManager.sendBroadcast(message);
    }

    /**
     * Holds the same lock as setGeofenceListener, so a swap never happens mid-call.
     */
    public synchronized void notifyGeofenceListener(Location location) {
        if (geofenceListener != null) {
            geofenceListener.onGeolocationChange(location);
        }
    }

    public synchronized void setGeofenceListener(IOnGeolocationChangeListener listener) {
        this.geofenceListener = listener;
    }
}
