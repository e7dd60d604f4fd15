package com.jalteren.sdk.geolocation;

import android.location.Location;

/**
 * Receives each new location fix.
 */
public interface IOnGeolocationChangeListener {
    void onGeolocationChange(Location location);
}
