// Stand-in for Play services location (play-services-location), which cannot run under Robolectric:
// adds and removes geofences watched by GeofenceMonitor against android.location.LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class GeofencingClient {

    private final Context context;

    public GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Geofences of the same request id replace the earlier ones. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        GeofenceMonitor.get(context).add(request, pendingIntent);
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        GeofenceMonitor.get(context).remove(new ArrayList<String>(requestIds));
        return Tasks.forResult(null);
    }
}
