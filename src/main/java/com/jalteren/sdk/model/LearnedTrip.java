package com.jalteren.sdk.model;

import java.util.List;

/**
 * The constructors are package-private, so only com.jalteren.sdk.model can create instances.
 */
public class LearnedTrip extends Trip {


	LearnedTrip (TripLocation origin, TripLocation destination, List<TripLocation> waypoints) {
		super (origin, destination, waypoints);
	}

	LearnedTrip (TripLocation origin, TripLocation destination) {
		super (origin, destination);
	}


}
