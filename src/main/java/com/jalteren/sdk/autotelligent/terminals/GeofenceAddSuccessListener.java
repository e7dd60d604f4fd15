package com.jalteren.sdk.autotelligent.terminals;

/**
 * <p>A simple implementation of a success handler for Geofence additions.</p>
 */
public class GeofenceAddSuccessListener implements com.google.android.gms.tasks.OnSuccessListener
{
    /**
     * Created per geofence and attached as the add task's success callback.
     */
    public GeofenceAddSuccessListener(GeofenceManager manager, com.google.android.gms.location.Geofence geofence) {
    }

    @Override
    public void onSuccess(Object o) {
    }
}
