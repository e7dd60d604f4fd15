/*
 * Draws a marker at the device location on a GoogleMap and moves it as new locations arrive.
 * updateLocation always records the latest location, even while disabled, but only creates or
 * moves the marker while enabled, so enableCurrentLocation(true) can place the marker at once at
 * the remembered position. Disabling removes the marker, and the next enabled update creates a new
 * one.
 */
package com.jalteren.sdk.ui.map;

import android.location.Location;

import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.GeoUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

public class CurrentLocationDot {

    public GoogleMap map;
    public Marker locationMarker;
    public Location lastLocation;
    public boolean enabled;

    public CurrentLocationDot(GoogleMap map) {
        this.map = map;
    }

    public final MarkerOptions createMarkerOptions() {
        MarkerOptions markerOptions = new MarkerOptions();
        // An anchor of 0.5, 0.5 centers the icon on the location instead of placing its bottom
        // edge there.
        markerOptions.anchor(0.5f, 0.5f);

        if (lastLocation != null) {
            markerOptions.position(GeoUtils.locationToLatLng(lastLocation));
        }

        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location_dot));
        markerOptions.flat(false);
        return markerOptions;
    }

    public void updateLocation(Location location) {
        lastLocation = location;
        if (!enabled || location == null) return;

        if (locationMarker == null) {
            // The marker is created on the first enabled update with a location; its starting
            // position comes from lastLocation, which was just set.
            locationMarker = map.addMarker(createMarkerOptions());
        }
        MarkerAnimation.animateMarker(locationMarker, GeoUtils.locationToLatLng(location));
    }

    public void enableCurrentLocation(boolean enabledLocation) {
        enabled = enabledLocation;
        if (enabled) {
            updateLocation(lastLocation);
        } else if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }
    }
}
