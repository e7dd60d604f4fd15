// Stand-in for Play services location (play-services-location), which cannot run under Robolectric:
// the answer of SettingsClient when the providers the requests need are on.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
