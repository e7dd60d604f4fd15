// Stand-in for the Zentatec map engine's SKPosition (engine API not served): a GPS fix.
package com.zentatec.ngx.positioner;

import android.location.Location;

import com.zentatec.ngx.SKCoordinate;

public class SKPosition {

    public SKCoordinate coordinate;

    public SKPosition(double latitude, double longitude) {
        coordinate = new SKCoordinate(latitude, longitude);
    }

    public SKPosition(Location location) {
        this(location.getLatitude(), location.getLongitude());
    }

    public SKCoordinate getCoordinate() {
        return coordinate;
    }
}
