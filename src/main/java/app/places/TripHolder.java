/*
 * Wraps one PlaceItem as a trip in a final field with a getter.
 */
package app.places;

import app.places.list.PlaceItem;

public class TripHolder {

    public final PlaceItem trip;

    public TripHolder(PlaceItem trip) {
        this.trip = trip;
    }

    public PlaceItem getTrip() {
        return trip;
    }
}
