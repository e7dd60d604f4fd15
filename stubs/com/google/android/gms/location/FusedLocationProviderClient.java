// Stand-in for Play services location (play-services-location), which cannot run under Robolectric:
// the fused provider hands on to android.location.LocationManager (a run or test feeds it fixes, e.g.
// through Robolectric's ShadowLocationManager.simulateLocation). A request listens on the gps and network
// providers (the passive one for PRIORITY_NO_POWER) and hands each fix on as a LocationResult: to the
// LocationCallback on its Looper, or through the PendingIntent as the extra LocationResult.extractResult reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    /** Platform listeners by the callback or PendingIntent they deliver to; shared by all clients. */
    private static final Map<Object, android.location.LocationListener> REGISTRATIONS =
            new HashMap<Object, android.location.LocationListener>();

    private final Context context;
    private final LocationManager locationManager;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix of the enabled providers, or null. */
    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return Tasks.forResult(best);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        register(callback, request, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        }, looper);
        return Tasks.forResult(null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent pendingIntent) {
        register(pendingIntent, request, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fillIn = new Intent().putExtra(LocationResult.EXTRA_LOCATION_RESULT,
                        LocationResult.create(Collections.singletonList(location)));
                try {
                    pendingIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    removeLocationUpdates(pendingIntent);
                }
            }
        }, Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        unregister(callback);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        unregister(pendingIntent);
        return Tasks.forResult(null);
    }

    private void register(Object key, LocationRequest request, android.location.LocationListener listener,
                          Looper looper) {
        unregister(key);
        List<String> providers = request.getPriority() == LocationRequest.PRIORITY_NO_POWER
                ? Collections.singletonList(LocationManager.PASSIVE_PROVIDER)
                : Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
        List<String> existing = locationManager.getAllProviders();
        for (String provider : providers) {
            if (existing.contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(),
                        request.getSmallestDisplacement(), listener, looper);
            }
        }
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.put(key, listener);
        }
    }

    private void unregister(Object key) {
        android.location.LocationListener listener;
        synchronized (REGISTRATIONS) {
            listener = REGISTRATIONS.remove(key);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
