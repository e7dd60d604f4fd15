// Stand-in for Google Maps Android API v2 (play-services-maps), which cannot run under Robolectric: called
// with the GoogleMap once the map view (MapView or SupportMapFragment) has one.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
