/*
 * Wraps one PlaceItem as a stop in a final field with a getter.
 */
package app.places;

import app.places.list.PlaceItem;

public class StopHolder {

    public final PlaceItem stop;

    public StopHolder(PlaceItem stop) {
        this.stop = stop;
    }

    public PlaceItem getStop() {
        return stop;
    }
}
