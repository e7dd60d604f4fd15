package com.jalteren.sdk.autotelligent.terminals;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.jalteren.sdk.utils.WakefulJobService;

/**
 * Receives location updates from the system and forwards them to the {@link GeolocationDispatcher}.
 */
public class TerminalDetectionLocationUpdateService extends WakefulJobService
{
    @Override
    public void processIntent(Intent intent)
    {
        GeolocationDispatcher dispatcher = GeolocationDispatcher.getInstance(getApplicationContext());

        // Intents that carry no location result are ignored.
        if (LocationResult.hasResult(intent))
        {
            LocationResult result = LocationResult.extractResult(intent);
            if (result != null)
            {
                // Only the newest fix drives geofence placement; every fix in the batch, the
                // newest included, is logged as a sample through the geofence listener.
                Location geolocation = result.getLastLocation();
                if (geolocation != null)
                {
                    dispatcher.notifyLocationListener(geolocation);
                }

                for (Location geofenceLocation : result.getLocations())
                {
                    dispatcher.notifyGeofenceListener(geofenceLocation);
                }
            }
        }
    }
}
