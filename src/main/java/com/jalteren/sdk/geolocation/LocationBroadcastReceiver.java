/*
 * Reads the Location stored under the "_location" extra, as GeofenceBroadcastManager writes it,
 * and hands it to onLocation, null if absent.
 */
package com.jalteren.sdk.geolocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

public abstract class LocationBroadcastReceiver extends BroadcastReceiver {
    public abstract void onLocation(Location location);

    @Override
    public void onReceive(Context context, Intent intent) {
        final Location location = intent.getParcelableExtra("_location");
        onLocation(location);
    }
}
