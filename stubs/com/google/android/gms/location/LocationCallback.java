// Stand-in for Play services location (play-services-location), which cannot run under Robolectric:
// receives the fixes that FusedLocationProviderClient hands on from LocationManager.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
