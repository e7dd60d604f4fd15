/*
 * Turns a geofencing event delivered to this job service into per-geofence local broadcasts.
 * processIntent decodes the event, drops it on error or when no triggering location is present,
 * and collects the triggering geofence ids. It then sends one exit, enter or dwell broadcast per
 * id through GeofenceBroadcastManager and builds a text summary of the transition, position and
 * ids.
 */
package com.jalteren.sdk.geolocation;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.WakefulJobService;

import java.util.List;

public class GeofenceService extends WakefulJobService {
    /**
     * Created at construction, with the service itself as context.
     */
    public GeofenceBroadcastManager geofenceManager = new GeofenceBroadcastManager(this);

    @Override
    public void processIntent(Intent intent) {
        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Error events return before any broadcast.
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            return;
        }

        int transition = geofencingEvent.getGeofenceTransition();
        final Location location = geofencingEvent.getTriggeringLocation();

        // Without a location nothing is broadcast, since each broadcast carries it.
        if (location == null) {
            return;
        }

        // Ids keep the order of the triggering geofences.
        List<String> geofenceIds = CollectionUtils.map(geofencingEvent.getTriggeringGeofences(), new CollectionUtils.IFunction<Geofence, String>() {
            @Override
            public String apply(Geofence input) {
                return input.getRequestId();
            }
        });

        // Stays null for transition codes with no case, so no broadcast is sent for them.
        CollectionUtils.IFunction<String, Void> action = null;
        switch (transition) {
            case 2:
                action = new CollectionUtils.IFunction<String, Void>() {
                    @Override
                    public Void apply(String input) {
                        geofenceManager.broadcastExit(location, input);
                        return null;
                    }
                };
                break;
            case 1:
                action = new CollectionUtils.IFunction<String, Void>() {
                    @Override
                    public Void apply(String input) {
                        geofenceManager.broadcastEnter(location, input);
                        return null;
                    }
                };
                break;
            case 4:
                action = new CollectionUtils.IFunction<String, Void>() {
                    @Override
                    public Void apply(String input) {
                        geofenceManager.broadcastDwell(location, input);
                        return null;
                    }
                };
                break;
        }

        if (action != null) {
            for (String geofenceId : geofenceIds) {
                action.apply(geofenceId);
            }
        }

        String transitionType;

        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                transitionType = "Dwell";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                transitionType = "Exited";
                break;
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                transitionType = "Entered";
                break;
            default:
                transitionType = "Unknown transition";
        }

        // Example: latitude 52.1 and longitude 4.3 on an enter for "home" give "Entered @ 52.1:4.3
        // - home".
        String result = location.getLatitude() + ":" + location.getLongitude();
        result = transitionType + " @ " + result + " - " + TextUtils.join(", ", geofenceIds);
    }
}
