package com.jalteren.sdk.ui.map;

import android.location.Location;

import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.GeoUtils;

import g.g.a.c.j.c_2;
import g.g.a.c.j.j.b;
import g.g.a.c.j.j.d_2;

/**
 * Marker at the last known location, shown only while enabled. The latest location is stored even
 * while disabled, so enabling shows it right away.
 */
public class CurrentLocationDot {

    public c_2 map;
    public d_2 locationMarker;
    public Location lastLocation;
    public boolean enabled;

    public CurrentLocationDot(c_2 map) {
        this.map = map;
    }

    public final MarkerOptions createMarkerOptions() {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.t(0.5f, 0.5f);

        if (lastLocation != null) {
            markerOptions.z0(GeoUtils.locationToLatLng(lastLocation));
        }

        markerOptions.v0(b.b(R.drawable.ic_current_location_dot));
        markerOptions.v(false);
        return markerOptions;
    }

    public void updateLocation(Location location) {
        lastLocation = location;
        // The marker is created on the first non-null location after enabling and then only moved.
        if (!enabled || location == null) return;

        if (locationMarker == null) {
            locationMarker = map.b(createMarkerOptions());
        }
        MarkerAnimation.animateMarker(locationMarker, GeoUtils.locationToLatLng(location));
    }

    public void enableCurrentLocation(boolean enabledLocation) {
        enabled = enabledLocation;
        if (enabled) {
            updateLocation(lastLocation);
        } else if (locationMarker != null) {
            locationMarker.a();
            locationMarker = null;
        }
    }
}
