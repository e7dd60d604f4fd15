package com.jalteren.sdk.autotelligent.terminals;

/**
 * <p>A simple implementation of an error handler for failed Geofence additions.</p>
 */
public class GeofenceAddFailureListener implements g.g.a.c.o.f_2
{
    /**
     * Created per geofence and attached as the add task's failure callback.
     */
    public GeofenceAddFailureListener(GeofenceManager manager, g.g.a.c.i.f_2 geofence) {
    }

    @Override
    public void onFailure(Exception e) {
    }

}
