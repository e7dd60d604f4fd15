package com.jalteren.sdk.autotelligent.terminals;

/**
 * <p>A simple implementation of a success handler for Geofence additions.</p>
 */
public class GeofenceAddSuccessListener implements g.g.a.c.o.g_2
{
    /**
     * Created per geofence and attached as the add task's success callback.
     */
    public GeofenceAddSuccessListener(GeofenceManager manager, g.g.a.c.i.f_2 geofence) {
    }

    @Override
    public void onSuccess(Object o) {
    }
}
