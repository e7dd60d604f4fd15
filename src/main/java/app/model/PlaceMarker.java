/*
 * Immutable map marker data: a LatLng location, an int priority and a primary flag, all fixed at
 * construction and read through getters.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;

public class PlaceMarker {
    public final LatLng location;
    public final int priority;
    public final boolean primary;

    /**
     * The two-argument form marks the place as not primary by delegating with false, so
     * PlaceMarker(loc, 3) equals PlaceMarker(loc, 3, false).
     */
    public PlaceMarker(LatLng location, int priority) {
        this(location, priority, false);
    }

    public int getPriority() {
        return this.priority;
    }

    public LatLng getLocation() {
        return this.location;
    }

    public boolean getPrimary() {
        return this.primary;
    }

    public PlaceMarker(LatLng location, int priority, boolean primary) {
        this.location = location;
        this.priority = priority;
        this.primary = primary;
    }
}
