package com.jalteren.sdk.autotelligent.terminals;

/**
 * <p>A simple implementation of an error handler for failed Geofence additions.</p>
 */
public class GeofenceAddFailureListener implements com.google.android.gms.tasks.OnFailureListener
{
    /**
     * Created per geofence and attached as the add task's failure callback.
     */
    public GeofenceAddFailureListener(GeofenceManager manager, com.google.android.gms.location.Geofence geofence) {
    }

    @Override
    public void onFailure(Exception e) {
    }

}
