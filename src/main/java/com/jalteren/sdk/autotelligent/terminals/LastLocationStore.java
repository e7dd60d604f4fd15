/*
 * Persists one latitude and longitude pair in private SharedPreferences and rebuilds a Location
 * from it. Values are stored as floats, so only about seven significant digits survive, for
 * example 52.3702157 reads back as about 52.37022.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

public class LastLocationStore
{
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    @SuppressLint("CommitPrefEdits")
    public LastLocationStore(Context context) {
        this.preferences = context.getSharedPreferences("com.jalteren.sdk.autotelligent.terminals.local", Context.MODE_PRIVATE);
        // One editor is created and reused by every save and clear; each of those calls applies
        // its own changes.
        this.editor = preferences.edit();
    }

    /**
     * Save the last location
     */
    public void saveLocation(Location location) {
        if (location == null) {
            return;
        }

        // apply writes asynchronously, and a null location leaves the stored pair unchanged.
        editor.putFloat("last_geofence_latitude", (float) location.getLatitude())
                .putFloat("last_geofence_longitude", (float) location.getLongitude())
                .apply();
    }

    /**
     * Load the last location
     */
    public Location loadLocation() {
        // NaN as the default marks a missing value; both values must be present or null is
        // returned.
        float latitude = preferences.getFloat("last_geofence_latitude", Float.NaN);
        float longitude = preferences.getFloat("last_geofence_longitude", Float.NaN);

        if (!Float.isNaN(latitude) && !Float.isNaN(longitude)) {
            // Only latitude and longitude are restored; time, accuracy and other fields stay at
            // their defaults.
            Location location = new Location("terminals");
            location.setLatitude(latitude);
            location.setLongitude(longitude);

            return location;
        }

        return null;
    }

    /**
     * Clear the last location
     */
    public void clearLocation() {
        editor.remove("last_geofence_latitude").remove("last_geofence_longitude").apply();
    }
    
}
