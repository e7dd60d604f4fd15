/*
 * Holds one Google Maps LatLng in a final field. The reference cannot be reassigned, and LatLng
 * itself is immutable.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;

public class LocationHolder {
    public final LatLng location;

    public LocationHolder(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return this.location;
    }
}
