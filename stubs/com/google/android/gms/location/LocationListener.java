// Stand-in for Play services location (play-services-location), which cannot run under Robolectric:
// the listener for single location fixes.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
