// Stand-in for Play services location (play-services-location), which cannot run under Robolectric:
// watches the added geofences. While any are kept it listens on the gps and network providers of
// android.location.LocationManager; a fix that enters, leaves or dwells in a geofence (distance by
// Location.distanceBetween) sends the geofence's PendingIntent with the transition, the geofence and
// the fix, as GeofencingEvent.fromIntent reads them.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class GeofenceMonitor implements android.location.LocationListener {

    private static GeofenceMonitor instance;

    /** One monitor for the application's LocationManager. */
    static synchronized GeofenceMonitor get(Context appContext) {
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (instance == null || instance.locationManager != locationManager) {
            instance = new GeofenceMonitor(appContext, locationManager);
        }
        return instance;
    }

    private static final class Watch {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final long addedAt = SystemClock.elapsedRealtime();
        /** Null until the first fix after adding. */
        Boolean inside;
        /** When the current stay began, -1 when no dwell is due. */
        long enteredAt = -1;

        Watch(CircularGeofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    private final Context context;
    private final LocationManager locationManager;
    private final List<Watch> watches = new ArrayList<Watch>();
    private boolean listening;

    private GeofenceMonitor(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    synchronized void add(GeofencingRequest request, PendingIntent pendingIntent) {
        List<String> ids = new ArrayList<String>();
        for (Geofence geofence : request.getGeofences()) {
            ids.add(geofence.getRequestId());
        }
        remove(ids);
        for (Geofence geofence : request.getGeofences()) {
            watches.add(new Watch((CircularGeofence) geofence, pendingIntent, request.getInitialTrigger()));
        }
        if (!listening && !watches.isEmpty()) {
            List<String> existing = locationManager.getAllProviders();
            for (String provider : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                if (existing.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                }
            }
            listening = true;
        }
    }

    synchronized void remove(List<String> requestIds) {
        for (Iterator<Watch> it = watches.iterator(); it.hasNext(); ) {
            if (requestIds.contains(it.next().geofence.requestId)) {
                it.remove();
            }
        }
        stopWhenEmpty();
    }

    private void stopWhenEmpty() {
        if (listening && watches.isEmpty()) {
            locationManager.removeUpdates(this);
            listening = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        long now = SystemClock.elapsedRealtime();
        List<Object[]> due = new ArrayList<Object[]>();
        synchronized (this) {
            for (Iterator<Watch> it = watches.iterator(); it.hasNext(); ) {
                Watch watch = it.next();
                CircularGeofence geofence = watch.geofence;
                if (geofence.expirationDuration >= 0 && now - watch.addedAt > geofence.expirationDuration) {
                    it.remove();
                    continue;
                }
                boolean inside = geofence.contains(location);
                int transition = 0;
                if (watch.inside == null) {
                    // The first fix after adding reports only what the initial trigger asks for.
                    transition = watch.initialTrigger & (inside
                            ? GeofencingRequest.INITIAL_TRIGGER_ENTER : GeofencingRequest.INITIAL_TRIGGER_EXIT);
                    boolean dwellDue = inside && (watch.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_DWELL) != 0;
                    watch.enteredAt = dwellDue ? now : -1;
                } else if (inside != watch.inside) {
                    transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                    watch.enteredAt = inside ? now : -1;
                }
                watch.inside = inside;
                if ((transition & geofence.transitionTypes) != 0) {
                    due.add(new Object[]{watch, transition});
                }
                if (inside && watch.enteredAt >= 0 && now - watch.enteredAt >= geofence.loiteringDelay) {
                    watch.enteredAt = -1;
                    if ((geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                        due.add(new Object[]{watch, Geofence.GEOFENCE_TRANSITION_DWELL});
                    }
                }
            }
            stopWhenEmpty();
        }
        for (Object[] event : due) {
            send((Watch) event[0], (Integer) event[1], location);
        }
    }

    private void send(Watch watch, int transition, Location location) {
        Intent fillIn = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putParcelableArrayListExtra(GeofencingEvent.EXTRA_GEOFENCES,
                        new ArrayList<CircularGeofence>(Collections.singletonList(watch.geofence)))
                .putExtra(GeofencingEvent.EXTRA_LOCATION, location);
        try {
            watch.pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            synchronized (this) {
                watches.remove(watch);
                stopWhenEmpty();
            }
        }
    }
}
