package com.jalteren.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A trip from an origin to a destination, optionally through waypoints.
 */
public class Trip {

    public TripLocation origin;
    public TripLocation destination;
    public List<TripLocation> waypoints;

    public Trip() {
    }

    public Trip(TripLocation origin, TripLocation destination) {
        this(origin, destination, new ArrayList<TripLocation>());
    }

    public Trip(TripLocation origin, TripLocation destination, List<TripLocation> waypoints) {
        this.origin = origin;
        this.destination = destination;
        this.waypoints = waypoints;
    }
}
