/*
 * Contract for a shutdownable controller offering fix listeners and last known location and
 * bearing.
 */
package com.jalteren.sdk.geolocation;

import android.location.Location;

import com.jalteren.sdk.Shutdownable;

public interface IGeolocationController extends Shutdownable {
    boolean addOnFixListener(IOnGeolocationChangeListener listener);

    Location getLastKnownLocation();

    float getLastKnownBearing();
}
