// Stand-in for the Zentatec map engine's SKCoordinate (engine API not served): a WGS84 position in degrees.
package com.zentatec.ngx;

public class SKCoordinate {

    public double latitude;
    public double longitude;

    public SKCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
