package com.jalteren.sdk.autotelligent.terminals;

import java.util.List;

/**
 * <p>A simple implementation of a success handler for Geofence removals.</p>
 */
public class GeofenceRemoveSuccessListener implements com.google.android.gms.tasks.OnSuccessListener
{
    /**
     * Attached as the remove task's success callback, with the same id copy.
     */
    public GeofenceRemoveSuccessListener(GeofenceManager manager, List geofenceIds) {
    }

    @Override
    public void onSuccess(Object o) {
    }
}
