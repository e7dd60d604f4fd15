package com.jalteren.sdk.autotelligent.terminals;

import java.util.List;

/**
 * <p>A simple implementation of an error handler for failed Geofence removals.</p>
 */
public class GeofenceRemoveFailureListener implements com.google.android.gms.tasks.OnFailureListener
{
    /**
     * Receives the id copy taken before removeGeofences clears its pending list.
     */
    public GeofenceRemoveFailureListener(GeofenceManager manager, List geofenceIds) {
    }

    @Override
    public void onFailure(Exception e) {
    }

}
